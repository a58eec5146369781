/*
 * Groups three public strings, X, Y and Text, passed to the constructor.
 */
package ir.syrodex.retail.model;

public class TupleString {

    public String X;
    public String Y;
    public String Text;

    public TupleString(String x,String y,String text)
    {
        X = x;
        Y = y;
        Text = text;
    }
}
