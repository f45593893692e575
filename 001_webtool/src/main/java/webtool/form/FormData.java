package webtool.form;

/** SKELETON */
public class FormData
{
}
