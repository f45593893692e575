package webtool.form;

/** SKELETON */
public interface FormProvider
{
}
