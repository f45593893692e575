package webtool.path;

import webtool.form.Form;
import webtool.form.FormProvider;

/**
 * A form found for a form test, with the provider (page or window data) holding it.
 */
public class FormResult
{
    private final FormProvider provider;
    private final Form form;

    public FormResult(FormProvider provider, Form form)
    {
        this.provider = provider;
        this.form = form;
    }

    public Form getForm()
    {
        return form;
    }

    public FormProvider getFormProvider()
    {
        return provider;
    }
}
