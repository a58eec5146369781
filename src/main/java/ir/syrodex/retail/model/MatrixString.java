package ir.syrodex.retail.model;

import java.util.ArrayList;

/**
 * A sparse matrix of strings: one TupleString cell per (row X, column Y). rows and columns list
 * the distinct keys in the order they were first added.
 */
public class MatrixString extends ArrayList<TupleString> {

    public ArrayList<String> rows = new ArrayList<String>();
    public ArrayList<String> columns = new ArrayList<String>();

    /**
     * Adds a cell unless (x, y) already has one.
     */
    public void addNew(String x, String y, String text) {
        if (!rows.contains(x))
            rows.add(x);
        if (!columns.contains(y))
            columns.add(y);
        if (findCell(x, y) == null)
            add(new TupleString(x, y, text));
    }

    /**
     * The text of cell (x, y), or "" when there is none.
     */
    public String find(String x, String y) {
        TupleString cell = findCell(x, y);
        return cell == null ? "" : cell.Text;
    }

    private TupleString findCell(String x, String y) {
        for (TupleString cell : this) {
            if (cell.X.equals(x) && cell.Y.equals(y))
                return cell;
        }
        return null;
    }
}
