/*
 * Pairs an element with a text value for visitor dispatch; accept ignores a null visitor and
 * otherwise calls visitor.visit(this).
 */
package com.elrorio.inet.cookie;

public class CookieTextElement extends CookieVisitable {

    private String text;

    public CookieTextElement(Object element, String text) {
        super(element);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void accept(CookieVisitor visitor) {
        if (visitor == null) {
            return;
        }
        visitor.visit(this);
    }
}
