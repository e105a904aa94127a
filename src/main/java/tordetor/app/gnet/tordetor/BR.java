/*
 * Holds a single public int constant, _all, fixed at zero.
 */
package tordetor.app.gnet.tordetor;

public class BR {
  public static final int _all = 0;
}
