package webtool.form;

/** SKELETON */
public interface FormDescriptor
{
}
