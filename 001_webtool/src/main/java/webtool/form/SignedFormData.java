package webtool.form;

/** SKELETON */
public class SignedFormData
{
}
