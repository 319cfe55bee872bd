/*
 * Plain result holder with public fields, whose defaults describe a failed call that has no value.
 */
package obmevex.common.service;

/**
 * The outcome of one remote call: Success, the server's or the parser's ErrMessage, and the
 * call's Value.
 */
public class ServiceValue {
	public boolean Success = false;
	public String ErrMessage = "";
	public Object Value = null;
}
