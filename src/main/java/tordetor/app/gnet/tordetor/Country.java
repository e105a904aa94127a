/*
 * Data holder for one country: an id and a display name.
 */
package tordetor.app.gnet.tordetor;

public class Country {
    public int id = 0;
    public String name = "";
}
