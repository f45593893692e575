package webtool.wizard.text;

/**
 * Enforcer of VBScript.
 */
public class VBScriptEnforcer extends TextEnforcer {
}
