/*
 * Keeps one process-wide TagManager that tracks tag containers by id. At construction it wires
 * container listeners into the data layer and a memory-trim callback into the application.
 * handleUri applies preview links to the containers, and notifyContainers passes events on to all
 * of them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TagManager {
    public final Context appContext;
    /**
     * Created lazily by getInstance and shared afterwards.
     */
    public static TagManager instance;
    public final DataLayer dataLayer;
    public final TagContainerCache tagContainerCache;
    public final ConcurrentMap<String, Container> containers;

    public TagManager(Context context, Opener opener, DataLayer dataLayer, TagContainerCache tagContainerCache) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        } else {
            // Only the application context is kept, so the manager holds no reference to the
            // context that was passed in.
            this.appContext = context.getApplicationContext();
            this.tagContainerCache = tagContainerCache;
            this.containers = new ConcurrentHashMap<>();
            this.dataLayer = dataLayer;
            this.dataLayer.register(new ContainersListener(this));
            this.dataLayer.register(new ContainerFileLoader(this.appContext));
            this.appContext.registerComponentCallbacks(new TrimMemoryListener(this));
            // Runs once per TagManager, after the listeners are registered.
            ContainerManager.init(this.appContext);
        }
    }

    /**
     * The context is needed only on the first call. Later calls return the existing instance and
     * ignore their argument. Creation is synchronized on the class, so concurrent first calls
     * build only one manager.
     */
    public static TagManager getInstance(Context context) {
        synchronized(TagManager.class) {
            if(instance == null) {
                if(context == null) {
                    TagLogger.log("TagManager.getInstance requires non-null context.");
                    throw new NullPointerException();
                }

                DefaultOpener opener = new DefaultOpener();
                ContainerStore store = new ContainerStore(context);
                DataLayer dataLayer = new DataLayer(store);
                instance = new TagManager(context, opener, dataLayer, TagContainerFactory.create());
            }

            return instance;
        }
    }

    // Lets listeners forward an event to every registered container.
    public static void forwardToContainers(TagManager manager, String containerId) {
        manager.notifyContainers(containerId);
    }

    public void refresh() {
        this.tagContainerCache.refresh();
    }

    public final synchronized boolean handleUri(Uri uri) {
        UriParser uriParser = UriParser.getInstance();
        if(uriParser.matches(uri)) {
            String containerId = uriParser.getContainerId();
            switch(uriParser.getPreviewType()) {
                // Turns off preview only for the named container, and resets it only if it is
                // registered.
                case NONE: {
                    Container container = this.containers.get(containerId);
                    if(container != null) {
                        container.setPreviewValue(null);
                        container.reset();
                    }
                    break;
                }
                // The named container gets the preview data. Every other container that still has
                // a preview has it cleared, so at most one container is previewing afterwards.
                case CONTAINER:
                case CONTAINER_DEBUG:
                    for (String key : this.containers.keySet()) {
                        Container container = this.containers.get(key);
                        if(key.equals(containerId)) {
                            container.setPreviewValue(uriParser.getPreviewData());
                            container.reset();
                        } else if(container.getPreviewValue() != null) {
                            container.setPreviewValue(null);
                            container.reset();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Any matching URI returns true, even if no container was found or the preview type
            // fell to the default branch.
            return true;
        } else {
            return false;
        }
    }

    public final boolean removeContainer(Container container) {
        // Removes the container by its id. Returns true only if an entry for that id was present.
        return this.containers.remove(container.getContainerId()) != null;
    }

    public final void notifyContainers(String containerId) {
        for (Container container : this.containers.values()) {
            container.notifyListeners(containerId);
        }
    }

    public interface Opener {
    }
}
