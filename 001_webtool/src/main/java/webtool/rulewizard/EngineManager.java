package webtool.rulewizard;

/**
 * Engine manager.
 */
public interface EngineManager {
}
