package webtool.form;

/** SKELETON */
public class FormErrorCollector
{
}
