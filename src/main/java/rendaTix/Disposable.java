/*
 * Marks objects whose resources must be released through dispose.
 */
package rendaTix;

public interface Disposable {
    public void dispose();
}
