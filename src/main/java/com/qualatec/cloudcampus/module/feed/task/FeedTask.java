/*
 * Persists one pending feed post as an ORMLite row keyed by fakeId. Picture paths, link text and
 * already-uploaded URLs are stored as serialized columns. Iterating a task yields only the work
 * still left: the pictures whose URLs are not yet in urls, followed by the link text.
 */
package com.qualatec.cloudcampus.module.feed.task;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.LinkText;

import java.util.ArrayList;
import java.util.Iterator;

@DatabaseTable(tableName = "FeedTask")
public class FeedTask implements Iterable<Object> {
    public static final int STATUS_PENDING = 1;

    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_DONE = 3;
    @DatabaseField(columnName = "fakeId", id = true)
    public long fakeId;
    @DatabaseField(columnName = "amusementId")
    public long amusementId;
    @DatabaseField(columnName = "picPaths", dataType = DataType.SERIALIZABLE)
    public ArrayList<String> picPaths = new ArrayList<>();
    @DatabaseField(columnName = "linkText", dataType = DataType.SERIALIZABLE)
    public LinkText linkText;
    @DatabaseField(columnName = "urls", dataType = DataType.SERIALIZABLE)
    public ArrayList<String> urls = new ArrayList<>();

    @Override
    public Iterator<Object> iterator() {
        return new FeedTaskIterator();
    }

    /**
     * Yields the picture paths not yet uploaded, then the link text.
     */
    private class FeedTaskIterator implements Iterator<Object> {
        /**
         * Starts past the pictures already uploaded, which relies on urls[i] being the upload of
         * picPaths[i]; for example, 3 paths and 1 URL yield picPaths[1], picPaths[2], then
         * linkText.
         */
        private int index = urls.size();

        @Override
        public boolean hasNext() {
            // The extra slot after the last picture is the link text, so once every picture has a
            // URL only the link text is yielded.
            return index < picPaths.size() + 1;
        }

        @Override
        public Object next() {
            int x = index++;
            return x < picPaths.size() ? picPaths.get(x) : linkText;
        }

        @Override
        public void remove() {

        }
    }

    @Override
    public String toString() {
        return "[" +
                "fakeId:" + fakeId +
                " amusementId:" + amusementId +
                " picPaths:" + picPaths +
                " linkText:" + linkText +
                " urls:" + urls + "]";
    }
}
