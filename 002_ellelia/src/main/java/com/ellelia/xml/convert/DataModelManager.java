package com.ellelia.xml.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manager for data models.
 */
public final class DataModelManager {
  /**
   * Create a new DataModelManager for the provided adapter.
   *
   * @param adapter DataModelAdapter for which this manager should function.
   * @param serializationHandler Handler that can translate data model IDs for serialization.
   * @param listener Listener that will be notified when data models are added.
   */
  public DataModelManager(final DataModelAdapter adapter,
                          final DataModelSerializationHandler serializationHandler,
                          final DataModelManagerListener listener) {
    // A null handler falls back to one that returns each ID unchanged, so deserializeId never has
    // to check for a missing handler.
    _serializationHandler = (serializationHandler != null) ? serializationHandler : new DefaultDataModelSerializationHandler();
    _listeners = new ArrayList<DataModelManagerListener>();
    // A null listener is not stored, so the notification loop in registerModel never meets a null
    // entry.
    if (listener != null) {
      _listeners.add(listener);
    }
    _pathTree = new PathTree();
    _adapter = adapter;
  }

  /**
   * Create a new DataModelManager for the provided adapter.
   *
   * @param adapter DataModelAdapter for which this manager should function.
   */
  public DataModelManager(final DataModelAdapter adapter) {
    this(adapter, null, null);
  }

  /**
   * Register a data model with this manager.
   *
   * @param model DataModel to be added.
   */
  public void registerModel(final DataModel model) {
    DataModel replaced = null;
    // The write lock makes the map update and the tree insert appear as one step to tree readers,
    // which take the read lock.
    _modelsLock.writeLock().lock();
    try {
      // put returns the model previously held under this ID, or null the first time the ID is
      // seen.
      replaced = _idMap.put(model.getId(), model);
      _pathTree.addModel(model);
    } finally {
      _modelsLock.writeLock().unlock();
    }
    // Listeners run only when the model differs from the one it replaced, so registering an equal
    // model again fires no event. They run after the lock is released, so a slow listener does not
    // hold other threads off the tree.
    if (!model.equals(replaced)) {
      for (final DataModelManagerListener listener : _listeners) {
        listener.modelAdded(model);
      }
    }
  }

  public void unregisterModel(final DataModel model) {
    Logger.getLogger().debug(
        "Trying to unregister model " + model.getId() + " but unregistering is not yet implemented");
  }

  /**
   * Get the DataModel with the provided ID.
   */
  public DataModel getModelById(final DataModelPath id) {
    // This read takes no lock and relies on the concurrent map alone.
    return _idMap.get(id);
  }

  /**
   * Get all the DataModels known by this manager.
   */
  public Collection<DataModel> getModels() {
    // This is the map's live values view, so it reflects models registered after the call.
    return _idMap.values();
  }

  public int getNumberOfModels() {
    return _idMap.size();
  }

  /**
   * Deserialize a data model ID.
   *
   * @param deserializedId ID that should be deserialized.
   *
   * @return DataModelPath that represents the deserialized ID.
   */
  public DataModelPath deserializeId(final DataModelPath deserializedId) {
    return _serializationHandler.deserializeId(this, deserializedId);
  }

  /**
   * Retrieve the data model adapter.
   */
  public DataModelAdapter getAdapter() {
    return _adapter;
  }

  /**
   * Retrieve the known path names of the children of the given path.
   *
   * @param parent DataModelPath to find the children of.
   *
   * @return A set containing the names of the child paths of the parent.
   */
  public Set<String> getChildPathNames(final DataModelPath parent) {
    // An unknown path gives an empty set. The empty path returns the names directly under the
    // root.
    Set<String> names = null;
    _modelsLock.readLock().lock();
    try {
      final PathNode node = _pathTree.findNode(parent);
      if (node != null) {
        names = new HashSet<String>(node.getChildNames());
      }
    } finally {
      _modelsLock.readLock().unlock();
    }
    return (names != null) ? names : Collections.<String>emptySet();
  }

  /**
   * Retrieve the known children of the given path.
   *
   * @param path DataModelPath to find the children of.
   *
   * @return A list containing the known child models of the given path.
   */
  private Collection<DataModel> getChildModels(final DataModelPath path) {
    // Only child nodes with a model registered at exactly that path are returned. Intermediate
    // nodes created for deeper paths are skipped, and an unknown path gives an empty list.
    Collection<DataModel> models = null;
    _modelsLock.readLock().lock();
    try {
      final PathNode parentNode = _pathTree.findNode(path);
      models = new ArrayList<DataModel>();
      if (parentNode != null) {
        for (final PathNode node : parentNode.getChildren()) {
          if (node.model != null) {
            models.add(node.model);
          }
        }
      }
    } finally {
      _modelsLock.readLock().unlock();
    }
    return (models != null) ? models : Collections.<DataModel>emptyList();
  }

  /**
   * Retrieve the known child paths for the given path.
   *
   * @param path DataModelPath to find the child paths for.
   *
   * @return A set containing the known child paths of the given path.
   */
  public Set<DataModelPath> getPaths(final DataModelPath path) {
    // Only direct children count. With models at [a, b] and [a, b, c], getPaths([a]) returns just
    // {[a, b]}.
    final Collection<DataModel> models = getChildModels(path);
    final Set<DataModelPath> ids = new HashSet<DataModelPath>();
    for (final DataModel m : models) {
      ids.add(m.getId());
    }
    return ids;
  }

  private final ReadWriteLock _modelsLock = new ReentrantReadWriteLock();
  /**
   * Concurrency level 2 is only a sizing hint for expected concurrent writers, not a limit.
   */
  private final Map<DataModelPath, DataModel> _idMap = new ConcurrentHashMap<DataModelPath, DataModel>(16, 0.75f, 2);
  private final DataModelAdapter _adapter;
  private final PathTree _pathTree;
  private final DataModelSerializationHandler _serializationHandler;
  private final Collection<DataModelManagerListener> _listeners;

  private static final class DefaultDataModelSerializationHandler implements DataModelSerializationHandler {
    public DataModelPath deserializeId(final DataModelManager manager, final DataModelPath deserializedId) {
      return deserializedId;
    }
  }

  /**
   * Tree keyed by path parts, one level per part. A node holds a model only if one was registered
   * at exactly its path.
   */
  private static final class PathTree {
    private final PathNode _root = new PathNode();

    void addModel(final DataModel m) {
      addModel(m, m.getId().getParts().iterator(), _root);
    }

    /**
     * Missing nodes are created on the way down, and a model already at the final node is
     * overwritten. Recursion depth equals the number of path parts.
     */
    private void addModel(final DataModel m, final Iterator<String> path, PathNode current) {
      // An ID with no parts stores its model at the root.
      if (!path.hasNext()) {
        current.model = m;
      } else {
        final String pathPart = path.next();
        PathNode nextNode = current.getChild(pathPart);
        if (nextNode == null) {
          nextNode = new PathNode();
          current.addChild(pathPart, nextNode);
        }

        addModel(m, path, nextNode);
      }
    }

    PathNode findNode(final DataModelPath path) {
      return findNode(path.getParts().iterator(), _root);
    }

    /**
     * Returns null as soon as a part has no matching child. The empty path returns the root
     * itself.
     */
    private PathNode findNode(final Iterator<String> parts, final PathNode node) {
      if (!parts.hasNext()) {
        return node;
      }
      final String nextPart = parts.next();
      final PathNode nextNode = node.getChild(nextPart);
      return (nextNode != null) ? findNode(parts, nextNode) : null;
    }
  }

  /**
   * The child map is created on the first addChild, so leaf nodes keep it null. It is a plain
   * HashMap and relies on the manager's lock for thread safety.
   */
  private static final class PathNode {
    DataModel model = null;
    private Map<String, PathNode> _nodes;

    PathNode getChild(final String name) {
      return (_nodes != null) ? _nodes.get(name) : null;
    }

    Collection<PathNode> getChildren() {
      return (_nodes != null) ? _nodes.values() : Collections.<PathNode>emptyList();
    }

    /**
     * This returns the node's live key set, not a copy.
     */
    Set<String> getChildNames() {
      return (_nodes != null) ? _nodes.keySet() : Collections.<String>emptySet();
    }

    void addChild(final String name, final PathNode child) {
      if (_nodes == null) {
        _nodes = new HashMap<String, PathNode>();
      }
      _nodes.put(name, child);
    }
  }
}
