/*
 * Plain holder for a provider type's id and name, both empty by default.
 */
package tordetor.app.gnet.tordetor;

public class ProviderType {
    public String id = "";
    public String name = "";
}
