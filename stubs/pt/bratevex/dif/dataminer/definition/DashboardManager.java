/*
 * Stand-in for the framework's DashboardManager: the dashboards of one id (its areas, their
 * indicators and dashboards, and SQL templates read from the folder of the setting
 * DDMConfiguration.sqlTemplatesFolder, one "<id>.sql" file each), kept for the life of the program.
 */
package pt.bratevex.dif.dataminer.definition;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.dataminer.DDMConfiguration;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DashboardManager {

    private static final Map<String, DashboardManager> instances = new LinkedHashMap<String, DashboardManager>();

    private final String id;
    private final Map<String, Area> areas = new LinkedHashMap<String, Area>();

    private DashboardManager(String id) {
        this.id = id;
    }

    public static synchronized boolean exists(String id) {
        return instances.containsKey(id);
    }

    /** The manager of that id, made empty the first time. */
    public static synchronized DashboardManager getInstance(String id) {
        return instances.computeIfAbsent(id, DashboardManager::new);
    }

    public static synchronized Map<String, DashboardManager> getInstances() {
        return new LinkedHashMap<String, DashboardManager>(instances);
    }

    public String getId() {
        return id;
    }

    public Map<String, Area> getAreas() {
        return areas;
    }

    /** Adds (or replaces) the area, with the configuration saved for its id, if any. */
    public void addArea(Area area) {
        Area saved = persistence().getAreaConfiguration(area.getId());
        if (saved != null) {
            area.setVisible(saved.isVisible());
            area.setVisibleFor(saved.getVisibleFor());
            area.setDefaultGroupsToRestrict(saved.getDefaultGroupsToRestrict());
            area.setDefaultProfilesToRestrict(saved.getDefaultProfilesToRestrict());
        }
        areas.put(area.getId(), area);
    }

    /** A new indicator of the source's class with the source's values (lists copied, each filter too), the given id and no area yet. */
    public IIndicator copyIndicator(IIndicator source, Area destinationArea, String newID)
            throws IllegalAccessException, InstantiationException {
        IIndicator copy;
        try {
            java.lang.reflect.Constructor<? extends IIndicator> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InstantiationException("Cannot copy " + source.getClass().getName() + ": " + e);
        }
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(source);
                    field.set(copy, "id".equals(field.getName()) ? newID
                            : value instanceof Collection ? new ArrayList<Object>(((Collection<?>) value).stream()
                                    .map(item -> item instanceof Filter ? ((Filter) item).clone() : item).toList()) : value);
                }
            }
        }
        return copy;
    }

    public void saveIndicatorConfigurationToPersistenceLayer(IIndicator indicator) {
        if (persistence().isAvailable()) {
            persistence().saveIndicatorConfiguration(indicator);
        }
    }

    public void removeIndicatorFromPersistenceLayer(IIndicator indicator) {
        if (persistence().isAvailable()) {
            persistence().removeIndicatorConfiguration(indicator);
        }
    }

    /** The SQL templates of the configured folder by id (file name without ".sql"); title and description are the id. */
    public Map<String, DashboardSQLTemplateData> getSqlTemplates() {
        Map<String, DashboardSQLTemplateData> templates = new LinkedHashMap<String, DashboardSQLTemplateData>();
        String folder = DDMConfiguration.getInstance().getSqlTemplatesFolder();
        File[] files = folder == null ? null : new File(folder).listFiles((dir, name) -> name.endsWith(".sql"));
        for (File file : files == null ? new File[0] : files) {
            String templateID = file.getName().substring(0, file.getName().length() - 4);
            try {
                templates.put(templateID, new DashboardSQLTemplateData(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), templateID, templateID));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return templates;
    }

    private static IDashboardPersistence persistence() {
        return DIFIoCRegistry.get(IDashboardPersistence.class);
    }
}
