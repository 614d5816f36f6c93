/*
 * Binds installed apps to list rows, each showing the app's name, icon and a switch for its lock
 * state. Flipping a visible switch updates the AppInfo and saves 1 or 0 through prefloader under
 * the app's package name, the pref ServiceWatcher reads to decide whether to lock that app. It
 * then asks MainActivity.main to show its rating prompt.
 */
package classes;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.lockapp.MainActivity;
import com.app.lockapp.R;

import java.util.List;

public class appsRecyclerAdapter
        extends RecyclerView.Adapter<appsRecyclerAdapter.MyViewHolder> {
    private List<AppInfo> list;
    float Alpha;
    public static MyViewHolder selected=null;
    int cover_width;
    int layout=R.layout.app_line_layout;
    private String color1="#232e36";
    private String color2= "#1f272d";
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;public Switch check;
        public View parent;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.textView);
            icon = (ImageView) view.findViewById(R.id.imageView);
            check = (Switch)view.findViewById(R.id.switch1);
            // Icons are square, an eighth of the screen width from Uscreen; e.g. 1080 px wide
            // gives 135 px.
            int w=Uscreen.width/8;
            icon.getLayoutParams().width=w;icon.getLayoutParams().height=w;

            parent=view;
        }
    }

    public appsRecyclerAdapter(List<AppInfo> appsList) {
        this.list = appsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(this.layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AppInfo p =list.get(position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.title.setText(p.appname);
        holder.icon.setImageDrawable(p.icon);
        holder.check.setChecked(p.isLockActive);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Re-reads the item at the position captured when this listener was bound.
                    AppInfo p = list.get(position);
                    int va=isChecked?1:0;
                    // Only a switch that is on screen writes the pref; a change while the row is
                    // not shown updates neither the AppInfo nor the pref.
                    if(buttonView.isShown()) {
                        p.isLockActive = isChecked;
                        prefloader.SavePref(p.pname,""+va,MainActivity.main);


                        Log.e("app checked",p.pname+" value "+prefloader.LoadPref(p.pname,MainActivity.main));
                        MainActivity.main.showRating();
                    }
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }
}
