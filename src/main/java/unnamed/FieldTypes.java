package unnamed;

/**
 * The field types of a jabber:x:data form.
 */
public final class FieldTypes
{
	public static final String[] types = { "boolean", "fixed", "hidden", "jid-multi", "jid-single",
			"list-multi", "list-single", "text-multi", "text-private", "text-single" };
}
