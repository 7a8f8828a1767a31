/*
 * An empty marker interface that declares no methods to implement.
 */
package listeners;

public interface InternetConnectionListener {
}
