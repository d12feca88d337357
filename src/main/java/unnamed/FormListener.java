/*
 * Receives a form's outcome: the result element, or a close.
 */
package unnamed;

public interface FormListener
{
	public void onResult(XmlElement result);
	public void onClose();
}
