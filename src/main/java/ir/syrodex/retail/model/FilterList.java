package ir.syrodex.retail.model;

import java.util.ArrayList;

/**
 * Holds Filter objects and matches them by filter id alone, so two Filter instances with equal ids
 * count as the same filter.
 */
public class FilterList extends ArrayList<Filter> {
    public void AddUnique(Filter f){
        Boolean exist=false;
        for (int i=0;i<this.size();i++){
            if(this.get(i).getFilterID().equals(f.getFilterID())){
                exist = true;
            }
        }
        if(!exist)
            this.add(f);
    }
    public void Remove(Filter f){
        for (int i=0;i<this.size();i++){
            if(this.get(i).getFilterID().equals(f.getFilterID())){
                this.remove(i);
                // Stepping back after a removal re-checks the element that shifted into slot i, so
                // every entry with that id is removed.
                i--;
            }
        }
    }

    public Boolean Has(String FID){
        for (int i=0;i<this.size();i++){
            if(this.get(i).getFilterID().equals(FID)){
                return true;
            }
        }
        return false;
    }

}
