package oracle.eclipse.tools.xmlbeans;

import oracle.eclipse.tools.common.builder.BuilderEnabler;

/**
 * Adds the XMLBeans builder to a project's build spec, or removes it.
 */
public class XMLBeansEnabler extends BuilderEnabler {
	public XMLBeansEnabler() {
		super("oracle.eclipse.tools.xmlbeans.XMLBeansBuilder");
	}
}
