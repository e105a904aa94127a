/*
 * Data holder for one area: an id, a display name and an availability flag.
 */
package tordetor.app.gnet.tordetor;

public class Area {
   public int id = 0;
   public String name = "";

   public boolean notAvailable;
}
