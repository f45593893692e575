package webtool.form;

/**
 * Does something for each kind of form input (see Input.accept).
 */
public interface InputVisitor
{
    void visit(InputButton button);

    void visit(InputCheckBox box);

    void visit(InputFile file);

    void visit(InputHidden hidden);

    void visit(InputImage image);

    void visit(InputPassword password);

    void visit(InputRadio radio);

    void visit(InputSubmit submit);

    void visit(InputText text);

    void visit(Select select);

    void visit(TextArea text);
}
