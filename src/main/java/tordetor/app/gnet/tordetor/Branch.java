/*
 * Data holder for one branch: an id, title, titleAR and ip, with the strings empty by default.
 */
package tordetor.app.gnet.tordetor;

public class Branch {
    public int id = 0;
    public String title = "";
    public String titleAR = "";
    public String ip = "";
}
