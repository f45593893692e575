/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package webtool.browsercontroller;

public class PageLoadEvent {
}
