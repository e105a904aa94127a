/*
 * Declares an empty public class with no fields or methods.
 */
package tordetor.app.gnet.tordetor;

public class DataBindingTriggerClass {
}
