/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.gui;

import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * A text field, with the checks its value must pass.
 */
public class TextFieldDescriptor extends FieldDescriptor {
    private final List<RequiredFieldValidator> validators = new ArrayList<>();

    public TextFieldDescriptor(String name, String description) {
        super(name, description);
    }

    public void addValidator(RequiredFieldValidator validator) {
        validators.add(validator);
    }

    public List<RequiredFieldValidator> getValidators() {
        return validators;
    }
}
