/*
 * Turns a list of file path strings into list rows that show each file's name. A row is inflated
 * only when the list hands in no recycled view; otherwise the recycled row and the widgets cached
 * in its tag are reused.
 */
package spicy.grapes.text.reader.studio.open;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import spicy.grapes.text.reader.studio.R;

public class FileListAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call with the row being returned, so it only ever reflects the
     * most recent call.
     */
    private View convertView;

    public FileListAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }
    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if the paths list is reordered.
        return position;
    }
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        ViewHolder holder;

        this.convertView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();

            /*
            * Creating new row
            */
            this.convertView = inflater.inflate(R.layout.my_work_row,
                    null);

            /*
            * Find widgets from row
            */
            holder.thumbnail = (ImageView) this.convertView
                    .findViewById(R.id.mywork_row_image);
            holder.title = (TextView) this.convertView.findViewById(R.id.txt);

            /*
            * Setting viewholder to row
            */
            this.convertView.setTag(holder);

        } else {
            // A recycled row carries the holder that was set as its tag when it was first inflated
            // in the branch above.
            holder = (ViewHolder) convertView.getTag();
            this.convertView = convertView;
        }

        // Only the last path segment is shown, so "/storage/docs/notes.txt" appears as
        // "notes.txt".
        holder.title.setText(new File(paths.get(position)).getName());

        return this.convertView;
    }

    /**
     * Caches a row's widgets so findViewById runs once per inflated row instead of on every bind.
     */
    private class ViewHolder {
        TextView title;
        ImageView thumbnail;
    }
}
