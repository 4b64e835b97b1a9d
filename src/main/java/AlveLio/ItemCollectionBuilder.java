/*
 * Makes schema field or column names unique. Items are grouped by a normalized qualified key, and
 * each member of a shared group is renamed with its position suffix and marked case-sensitive. The
 * pass then repeats on the result until no key is shared. groupByKey feeds buildCollection, which
 * calls renameDuplicate for each item and newCollection for the target type.
 */
package AlveLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemCollectionBuilder {
    
    /**
     * Builds a collection of the requested kind in which every item key is unique, appending "_n"
     * to each member of a group that shares a key. Throws when cls is neither SchemaInfo nor
     * Column.
     */
    public static <T extends SchemaItem> ItemCollection<T> buildCollection(List<T> items, Class<T> cls) throws AppException {
        ItemCollection<T> collection = newCollection(cls);

        GroupedItems<T> groupedItems = groupByKey(items);
        List<String> names = groupedItems.getNames();
        HashMap<String, List<T>> groups = groupedItems.getGroups();
        
        // Keys come in first-seen order, so output follows the groups: input a, b, a yields a_0,
        // a_1, b.
        for (String key : names) {
            List<T> group = groups.get(key);
            for (int i = 0; i < group.size(); i++) {
                T item = group.get(i);
                if (collection instanceof FieldCollection) {
                    ((FieldCollection)collection).addItem((SchemaInfo)renameDuplicate(item, i, group.size()));
                } else if (collection instanceof ColumnList) {
                    ((ColumnList)collection).add((Column)renameDuplicate(item, i, group.size()));
                } else {
                    throw ErrorUtil.create("Unsupported collection.");
                }
            }
        }

        //recursively rename duplicates
        boolean foundDuplicates = groupedItems.getDuplicates();
        // Renaming can create a new clash, so the result is grouped again. For input a, a, a_1 the
        // first pass gives a_0, a_1, a_1, and the second gives a_0, a_1_0, a_1_1. A third pass
        // finds no shared key and returns.
        if (foundDuplicates) {
            return buildCollection(collection.getItems(), cls);
        } else {
            return collection;
        }
    }

    /**
     * Returns the keys in first-seen order, the items for each key in input order, and whether any
     * key had more than one item.
     */
    private static <T> GroupedItems<T> groupByKey(List<T> items) throws AppException {
        HashMap<String, List<T>> groups = new HashMap<String, List<T>>();
        List<String> keys = new ArrayList<String>();

        boolean foundDuplicates = false;
        for (T item : items) {
            String key = lookupKey(item);
            
            //put new group
            if (groups.get(key) == null) {
                groups.put(key, new ArrayList<T>());
                keys.add(key);
            }
            groups.get(key).add(item);
            foundDuplicates = foundDuplicates || groups.get(key).size() > 1;
        }
        
        return new GroupedItems<T>(keys, groups, foundDuplicates);
    }

    /**
     * Immutable holder for the three results of groupByKey.
     */
    static class GroupedItems<T> {
        
        private final List<String> names;
        private final HashMap<String, List<T>> groups;
        private final boolean duplicates;
        
        public GroupedItems(List<String> names, HashMap<String, List<T>> groups, boolean duplicates) {
            this.names = names;
            this.groups = groups;
            this.duplicates = duplicates;
        }
        
        public List<String> getNames() {
            return this.names;
        }
        
        public HashMap<String, List<T>> getGroups() {
            return this.groups;
        }
        
        public boolean getDuplicates() {
            return this.duplicates;
        }
        
    }
    
    /**
     * Fields are keyed by catalog and name, columns by schema, table and name, joined with "." and
     * passed through normalizeKey; any other type throws.
     */
    private static <T> String lookupKey(T item) throws AppException {

        if (item instanceof SchemaInfo) {
            SchemaInfo field = (SchemaInfo)item;
            return StringHelper.normalizeKey(field.getCatalogName() + "." + field.getName());
        } else if (item instanceof Column) {
            Column column = (Column)item;
            return StringHelper.normalizeKey(column.getSchema() + "." + column.getTable() + "." + column.getName());
        } else {
            throw ErrorUtil.create("Unsupported item.");
        }
    }

    /**
     * Returns a copy of the item whose name gets "_" + index appended when groupSize is above 1; a
     * singleton (groupSize == 1) is copied with its name unchanged.
     */
    private static <T extends SchemaItem> SchemaItem renameDuplicate(T item, int index, int groupSize) throws AppException {

        List<String> args = ItemOptions.toList(item);

        // Only members of a shared group whose isCaseSensitive option is not already true get the
        // option changed.
        if (groupSize > 1 && !StringHelper.toBoolean(item.getOption("other:isCaseSensitive"), false)) {
            // Options are a flat name/value list, so the search steps by two over the names; an
            // existing entry has its value set to "true", otherwise the pair is appended.
            int i = 0;
            for (; i < args.size(); i=i+2) {
                if (StringHelper.equalsIgnoreCase(args.get(i), "other:isCaseSensitive")) {
                    break;
                }
            }

            if (i >= args.size()) {
                args.add("other:isCaseSensitive");
                args.add("true");
            } else {
                args.set(i+1, "true");
            }
        }

        if (item instanceof SchemaInfo) {
            SchemaInfo field = (SchemaInfo)item;
            return new SchemaInfo(field.getCatalogName(), field.getName() + (groupSize > 1 ? "_" + index : ""), args);

        } else if (item instanceof Column) {
            Column column = (Column)item;
            return new ColumnInfo(column, column.getName() + (groupSize > 1 ? "_" + index : ""), args);

        } else {
            throw ErrorUtil.create("Unsupported item.");
        }
    }

    private static <T extends SchemaItem> ItemCollection<T> newCollection(Class<T> cls) throws AppException {
        if (cls == SchemaInfo.class) {
            // cls decides which concrete list is built, and the cast passes through the raw type,
            // so it is unchecked.
            return (ItemCollection<T>)(ItemCollection)new FieldCollection();

        } else if (cls == Column.class) {
            return (ItemCollection<T>)(ItemCollection)new ColumnList();

        } else {
            throw ErrorUtil.create("Unsupported item.");
        }
    }
}
