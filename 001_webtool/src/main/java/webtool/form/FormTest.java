package webtool.form;

/** SKELETON */
public class FormTest
{
}
