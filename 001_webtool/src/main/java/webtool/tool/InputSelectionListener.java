package webtool.tool;

/**
 * Told when the user picks another input in a {@link WebtoolInputControl}.
 */
public interface InputSelectionListener {

    /**
     * @param selectedInput the input now picked (a file, a URL, a browser item...)
     */
    public void inputSelected(Object selectedInput);
}
