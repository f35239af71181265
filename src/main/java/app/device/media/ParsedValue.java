/*
 * Pairs an option's display text with a number parsed from its string form.
 */
package app.device.media;

public class ParsedValue {

    public String text;
    public int number;


    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setNumber(String value) {
        // parseInt throws NumberFormatException on null or non-numeric input, leaving number
        // unchanged.
        this.number = Integer.parseInt(value);
    }
}
