/*
 * Tests the model classes' JSON import under Robolectric. Each test feeds a hand-built, mostly
 * single-quoted JSON string to Import or a related method. It then checks the parsed fields, the
 * compare matrix built from them, the option description text or the token function.
 */
package ir.syrodex.retail.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ir.syrodex.retail.infrastructure.GlobalVariables;
import ir.syrodex.retail.infrastructure.Lib;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Builds one attribute entry as single-quoted JSON. The group name is always "G" plus the
     * group id, so group 7 is named G7, which is the first row the matrix test expects.
     */
    static String attr(String id, String group, String name, String text) {
        return "{'attribute_id':'" + id + "','attribute_group_id':'" + group + "','group_name':'G" + group
                + "','name':'" + name + "','text':'" + text + "'}";
    }

    @Test
    public void compareMatrixHasEachRowAndColumnOnceInOrderAndBlankCells() {
        ProductCompareList compare = new ProductCompareList();
        // Each product's attribute list arrives as a string holding a JSON array, not as a nested
        // array.
        compare.Import("[{'product_id':'55','list':\"[" + attr("12", "7", "رنگ", "قرمز") + "," + attr("13", "7", "وزن", "۲") + "]\"},"
                + "{'product_id':'56','list':\"[" + attr("12", "7", "رنگ", "آبی") + "]\"}]");

        assertFalse(compare.FillCompareMatrix());
        MatrixString matrix = compare.compareMatrix;
        // Attribute 12 appears in both products but gets a single row. The group row G7 comes
        // before its attributes, and the column list begins with "0" ahead of the product ids.
        assertEquals(Arrays.asList("G7", "12", "13"), matrix.rows);
        assertEquals(Arrays.asList("0", "55", "56"), matrix.columns);
        assertEquals("قرمز", matrix.find("12", "55"));
        assertEquals("آبی", matrix.find("12", "56"));
        // Product 56 has no attribute 13, and group rows hold no values, so both cells read as
        // empty strings.
        assertEquals("", matrix.find("13", "56"));
        assertEquals("", matrix.find("G7", "55"));
    }

    @Test
    public void ordersImportWithProductsTotalsAndHistoryAndBadInputGivesNone() {
        OrderList orders = new OrderList();
        orders.Import("[{'order_id':'9','persian_date_added':'1403/01/02','status':'در انتظار','total':'145000.0000',"
                + "'products':[{'name':'کفش','quantity':'2','total':'125000'}],"
                + "'totals':[{'title':'ارسال','value':'20000'},{'title':'جمع کل','value':'145000'}],"
                + "'histories':[{'date_added':'2024-03-21','status':'در انتظار','comment':'','notify':'0','persian_date_added':'1403/01/02'}]}]");

        assertEquals(1, orders.size());
        Order order = orders.get(0);
        assertEquals("9", order.getOrderId());
        assertEquals("145000.0000", order.getTotal());
        assertEquals("2", order.orderProductList.get(0).getQuantity());
        assertEquals("جمع کل", order.orderTotalList.get(1).getTitle());
        assertEquals("در انتظار", order.orderHistoryList.get(0).getStatus());

        // Re-importing the JSON that the order kept from its own import yields the same order id.
        Order copy = new Order();
        copy.Import(order.JsonOriginal);
        assertEquals("9", copy.getOrderId());

        // Input that is not JSON leaves the list empty rather than keeping the earlier order.
        orders.Import("not json");
        assertEquals(0, orders.size());
    }

    @Test
    public void preOrderFillsProductsAndTotalsButNoId() {
        // Uses the static pre-order reached through GlobalVariables. Products and totals are
        // filled, while the id is expected empty and the history list empty.
        Order preOrder = GlobalVariables.orderPreparingInfo.finalOrder;
        preOrder.ImportPreOrder("{'products':[{'name':'کفش','quantity':'1','total':'50000'}],'totals':[{'title':'جمع کل','value':'50000'}]}");
        assertEquals("", preOrder.getOrderId());
        assertEquals(1, preOrder.orderProductList.size());
        assertEquals("50000", preOrder.orderTotalList.get(0).getValue());
        assertEquals(0, preOrder.orderHistoryList.size());
    }

    @Test
    public void optionDescriptionKeepsEveryPairInOrderAndSkipsOneWithoutAColon() {
        ProductList list = new ProductList();
        list.Import("[{'product_id':'1','image':'a.jpg','price':'1000','name':'x','optionDesc':'Color:Red,Size:L'}]");
        assertEquals("{'Color':'Red','Size':'L'}", list.get(0).getoptionDescString());

        // Worked case: the string is cut at its comma. "{'Size" has no colon and is dropped, while
        // " EU':'42'}" yields key " EU" with value 42.
        list.Import("[{'product_id':'1','image':'a.jpg','price':'1000','name':'x','optionDesc':\"{'Size, EU':'42'}\"}]");
        assertEquals("{' EU':'42'}", list.get(0).getoptionDescString());
    }

    @Test
    public void tokenIsBuiltFromZeroPaddedHexMd5() {
        // The exact expected strings pin the derivation, so any change to how tokens are built
        // fails here.
        assertEquals("48432190086316859502832", Lib.GenerateToken("1"));
        assertEquals("4748967192012550910", Lib.GenerateToken(""));
    }
}
