package unnamed;

/**
 * The type of the object a page reaches as "Func": MyWebView registers it under that name. The
 * bridges (WebAppInterface, WebAppInterface2) extend it and bring their own methods.
 */
public class JsBridge {
}
