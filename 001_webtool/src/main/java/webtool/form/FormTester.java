package webtool.form;

/** SKELETON */
public interface FormTester
{
}
