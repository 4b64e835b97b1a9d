/*
 * Parses a check tag whose condition is either an attribute test handled by ConditionTag or a
 * value expression that counts as present when non-empty and not "false". The constructor reads
 * the tag's attributes into the shared base fields and fixes the operation to "hasvalue"; test
 * then delegates to evaluate.
 */
package AlveLio;

import java.util.Enumeration;

public class HasValueTag extends ConditionTag {

	static final TagNames CHECK_TAG = new TagNames("check", "rsb:check", "api:check", "arc:check");

	private String tagName = null;
	private Expression valueExpression = null;

	public HasValueTag(TagNode parent) throws TagException {

		node = parent;

		tagName = CHECK_TAG.resolve(node);
		compareValue = null;

		int count = 0;
		Enumeration en = node.attributes.elements();
		while (en.hasMoreElements()) {
			TagAttribute attr = (TagAttribute)en.nextElement();
			String attrName = attr.getName();
			String attrValue = attr.getValue();
			if (attrName.equalsIgnoreCase("attr")) {
				attrExpression = new Expression(attrValue, node);
			} else if (attrName.equalsIgnoreCase("item")) {
				itemExpression = new Expression(attrValue, node);
			} else if (attrName.equalsIgnoreCase("action")) {
				action = attrValue;
			} else if (attrName.equalsIgnoreCase("value")) {
				valueExpression = new Expression(attrValue, node);
			} else {
				// Any attribute other than attr, item, action or value is rejected.
				throw new TagException(tagName, "Unknown attribute " + attrName + ".", node);
			}
			count++;
		}

		operation = "hasvalue";
		// Exactly one of attr and value must be given.
		if (attrExpression == null && valueExpression == null) {
			throw new TagException(tagName, "Attribute 'attr' or 'value' must be specified for " + tagName + ".", node);

		} else if (valueExpression != null && attrExpression != null) {
			throw new TagException(tagName, "If 'value' is specified " + "'attr' may not be specfied in " + tagName + ".", node);
		}
	}

	@Override
	protected boolean test(EvaluationContext ctx) throws AppException {
		return evaluate(this, ctx);
	}

	public static boolean evaluate(HasValueTag tag, EvaluationContext ctx) throws AppException {

		if (tag.valueExpression == null) {
			return ConditionTag.check(tag, ctx);

		} else {
			String field = tag.valueExpression.evaluate(ctx);
			// The comparison ignores case, so "FALSE" gives false, while "0" or " " give true.
			return (field != null && !field.equals("")) && !field.equalsIgnoreCase("false");
		}
	}

	@Override
	public String getTagName() {
		return tagName;
	}
}
