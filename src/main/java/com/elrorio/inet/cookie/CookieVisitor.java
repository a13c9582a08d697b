package com.elrorio.inet.cookie;

/**
 * Receives control-connection events, one visit overload for each event class.
 */
public interface CookieVisitor {

    void visit(CookieTextElement element);

    void visit(FileEvent event);

    void visit(ListEvent event);

    void visit(MessageEvent event);
}
