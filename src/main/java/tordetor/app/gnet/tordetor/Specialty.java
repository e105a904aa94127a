/*
 * Holds a specialty's id, name and a package-private notAvailable flag.
 */
package tordetor.app.gnet.tordetor;

public class Specialty {
    public int id = 0;
    public String name = "";
    boolean notAvailable;
}
