package webtool.form;

/** SKELETON */
public class FormSignature
{
}
