package webtool.form.gui;

import webtool.form.Form;

/**
 * The scan or session that asks the user for form values; the form dialog tells it which forms
 * the user wants skipped.
 */
public interface FormUser
{
    /**
     * The user chose not to fill in this form.
     */
    void addFormToSkip(Form form);

    /**
     * The user chose not to fill in any more forms.
     */
    void setSkipAllForms();
}
