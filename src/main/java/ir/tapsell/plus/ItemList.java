/*
 * Generated-message class holding a repeated list of ListItem values. A shared default instance is
 * registered when the class loads, and builders are created from it. dispatchMethod answers the
 * runtime by the kind's ordinal, returning a lazily created parser, the default instance, a new
 * builder, a new message, schema info or the byte 1.
 */
package ir.tapsell.plus;

public final class ItemList extends GeneratedMessageBase {
    private static final ItemList defaultInstance;
    private static volatile MessageParser defaultInstanceCache;
    /**
     * Starts as the shared empty list and is replaced by a mutable copy on the first add.
     */
    private ProtoList items = ProtoArrayList.EMPTY;

    static {
        defaultInstance = new ItemList();
        GeneratedMessageBase.registerDefaultInstance(ItemList.class, ItemList.defaultInstance);
    }

    public static void addItem(final ItemList list, final ListItem item) {
        final ProtoList items = list.items;
        // Copy-on-write: before adding, an immutable list is swapped for a mutable copy with
        // double capacity. Example: size 3 gives capacity 6, and size 0 asks for capacity 0.
        if (!((AbstractProtoList) items).isMutable) {
            final int size = items.size();
            list.items = items.mutableCopyWithCapacity(size + size);
        }
        list.items.add(item);
    }

    public static void clearItems(final ItemList list) {
        // Points back to the shared empty list instead of clearing in place, so a list object held
        // elsewhere is left untouched.
        list.items = ProtoArrayList.EMPTY;
    }

    public static ItemListBuilder newBuilder() {
        final GeneratedMessageBase builder = ItemList.defaultInstance.createBuilder();
        return (ItemListBuilder) builder;
    }

    @Override
    public final Object dispatchMethod(final InvokeKind kind, final GeneratedMessageBase message) {
        switch (kind.ordinal()) {
            default: {
                // Any kind without a case throws NullPointerException through throw null.
                throw null;
            }
            case 6: {
                MessageParser parser;
                // Double-checked lazy creation; the volatile field lets other threads see the
                // parser once it is published, and the lock makes sure only one is stored.
                if ((parser = ItemList.defaultInstanceCache) == null) {
                    synchronized (ItemList.class) {
                        parser = ItemList.defaultInstanceCache;
                        if (parser == null) {
                            parser = new DefaultMessageParser();
                            ItemList.defaultInstanceCache = parser;
                        }
                    }
                }
                return parser;
            }
            case 5: {
                return ItemList.defaultInstance;
            }
            case 4: {
                return new ItemListBuilder(ItemList.defaultInstance);
            }
            case 3: {
                return new ItemList();
            }
            case 2: {
                final Object[] array = {"", ListItem.class};
                return new MessageSchemaInfo(ItemList.defaultInstance, "", array);
            }
            case 0: {
                return (byte) 1;
            }
        }
    }

    public final int size() {
        return this.items.size();
    }
}
