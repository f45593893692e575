package webtool.form;

/** SKELETON */
public class FormRunner
{
}
