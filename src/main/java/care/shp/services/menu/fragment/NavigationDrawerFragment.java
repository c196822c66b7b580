/*
 * Builds the app's side-drawer menu: a profile header and a grid of menu tiles that open other
 * screens or in-app web pages. The host must call setDrawer first. After that, openDrawer rebuilds
 * the tile list and header from the stored profile before sliding the drawer in, while closeDrawer
 * and isDrawerOpen only move or query it. The fragment and its grid adapter share one list, so a
 * rebuild is a clear, refill and notify. A tapped tile is routed by its title text, not its
 * position, to an activity or a web view.
 */
package care.shp.services.menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import care.shp.R;
import care.shp.common.base.activity.WebViewActivity;
import care.shp.common.utils.CommonUtil;
import care.shp.model.server.ProfileModel;
import care.shp.services.dashboard.diary.activity.DiaryActivity;
import care.shp.services.menu.activity.MyProfileActivity;
import care.shp.services.menu.activity.SettingActivity;
import care.shp.services.menu.activity.SettingBandTwoActivity;
import care.shp.services.menu.activity.UseInfoActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach and used for strings, intents and the adapter. It is null until the fragment
     * is attached, so nothing that reads it may run earlier.
     */
    private Context context;

    /**
     * This same list instance is handed to the adapter, so changes made here appear in the grid
     * once notifyDataSetChanged is called.
     */
    private List<NavigationItem> items;
    private NavigationGridListAdapter adapter;

    private SimpleDraweeView avatarView;
    private TextView nickNameView, userIdView;
    private GridView gridView;

    /**
     * Both are set only by setDrawer. openDrawer, closeDrawer and isDrawerOpen dereference them,
     * so setDrawer must run before any of those.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;

    public NavigationDrawerFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews(view);
        setupGrid();
        return view;
    }

    /**
     * Older platform versions deliver only this Activity overload and newer ones deliver the
     * Context overload, so both store the context.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // Only the profile header registers this listener, so other views never reach this method.
        if (v.getId() == R.id.drawer_profile_container)
        {
            startActivity(new Intent(context, MyProfileActivity.class));
        }
    }

    private void initViews(View view)
    {
        avatarView = (SimpleDraweeView) view.findViewById(R.id.navigator_drawer_avatar);
        nickNameView = (TextView) view.findViewById(R.id.navigator_drawer_nick_name);
        userIdView = (TextView) view.findViewById(R.id.navigator_drawer_user_id);
        gridView = (GridView) view.findViewById(R.id.navigation_drawer_grid);

        RelativeLayout profileContainer = (RelativeLayout) view.findViewById(R.id.drawer_profile_container);
        profileContainer.setOnClickListener(this);
    }

    /**
     * The list starts empty, so no tiles appear until refreshProfile fills it when the drawer is
     * opened.
     */
    private void setupGrid()
    {
        items = new ArrayList<>();
        adapter = new NavigationGridListAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Routing by title keeps clicks correct whichever layout the refresh built,
                // because the coaching, report and diary tiles sit at different positions in the
                // two layouts.
                String title = items.get(position).title;
                onMenuItemSelected(title);
            }
        });
    }

    /**
     * Rebuilds the tile list and header from the stored profile each time the drawer opens, so the
     * menu and header follow profile changes.
     */
    private void refreshProfile()
    {
        ProfileModel.RS profile = CommonUtil.getProfile(context);

        items.clear();
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_my_goal), R.drawable.left_my_goal));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_my_body), R.drawable.left_my_body));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_my_exercise), R.drawable.left_my_workout));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_setting), R.drawable.left_setting));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_event), R.drawable.left_calender));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_survey), R.drawable.left_survey));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_band_2), R.drawable.left_fitnesstwo));
        items.add(new NavigationItem(context.getString(R.string.navigator_drawer_ver), R.drawable.left_ver));
        // With no stored profile, only the eight fixed tiles are listed, and the header keeps its
        // previous text and image.
        if (profile != null)
        {
            // Both branches end with twelve entries. The first adds report, diary and two blank
            // fillers to the eight fixed tiles. The second adds coaching, report, diary and one
            // filler. The blank entries, which have icon 0, keep the list length the same in both
            // cases.
            if (profile.profile.ctmsPrgSeq == null || TextUtils.isEmpty(profile.profile.ctmsPrgSeq))
            {
                items.add(new NavigationItem(context.getString(R.string.navigator_drawer_report), R.drawable.left_report));
                items.add(new NavigationItem(context.getString(R.string.navigator_drawer_diary), R.drawable.left_diary));
                items.add(new NavigationItem("", 0));
                items.add(new NavigationItem("", 0));
            } else
            {
                items.add(new NavigationItem(context.getString(R.string.navigator_drawer_ccm), R.drawable.left_healthpt));
                items.add(new NavigationItem(context.getString(R.string.navigator_drawer_report), R.drawable.left_report));
                items.add(new NavigationItem(context.getString(R.string.navigator_drawer_diary), R.drawable.left_diary));
                items.add(new NavigationItem("", 0));
            }
            if (!TextUtils.isEmpty(profile.profile.nickName))
            {
                nickNameView.setText(profile.profile.nickName);
            } else
            {
                nickNameView.setText(R.string.nick_name);
            }

            if (!TextUtils.isEmpty(profile.profile.usrId))
            {
                userIdView.setText(profile.profile.usrId);
            } else
            {
                userIdView.setText(R.string.nick_name);
            }
            // With an empty URL no new request is made, so the avatar keeps whatever image it
            // showed before, including one loaded on an earlier open.
            if (!TextUtils.isEmpty(profile.profile.profileImgUrl))
            {
                loadProfileImage(Uri.parse(profile.profile.profileImgUrl));
            }
        }
        // A single notify after all the adds redraws the grid once with the final list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the avatar through Fresco, decoding the image at about 200 by 200 pixels rather than
     * full size, and draws it as a circle with a thin border.
     */
    private void loadProfileImage(Uri imageUri)
    {
        avatarView.getHierarchy().setPlaceholderImage(R.drawable.home_profile_bg);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(200, 200)).build();
        // Passing the current controller as the old one lets Fresco reuse it instead of building a
        // new one on every drawer open.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<>())
                .setOldController(avatarView.getController())
                .setImageRequest(imageRequest).build();
        avatarView.setController(controller);
        //rounded
        RoundingParams roundingParams = avatarView.getHierarchy().getRoundingParams();
        // The hierarchy returns null when no rounding is configured. In that case no border or
        // circle is applied.
        if (roundingParams != null)
        {
            roundingParams.setBorder(ContextCompat.getColor(context, R.color.colorPrimaryDark), 1f);
            roundingParams.setRoundAsCircle(true);
        }
        avatarView.getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * Compares the tapped title with each menu string, read from the same resources used to build
     * the tiles, so matches hold in any locale. The first equal string wins, and a title that
     * matches none of them does nothing.
     */
    private void onMenuItemSelected(String title)
    {
        if (context.getResources().getString(R.string.navigator_drawer_my_goal).equals(title))
        {
            openWebView("/web/goal/goalInfo.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_my_body).equals(title))
        {
            openWebView("/web/healthcare/healthcarebodyInfo.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_my_exercise).equals(title))
        {
            openWebView("/web/workout/workoutFitnessInfo.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_setting).equals(title))
        {
            Intent intent = new Intent(context, SettingActivity.class);
            // SINGLE_TOP keeps a second tap from stacking another copy of the screen when that
            // screen is already on top. Every launch in this menu uses the same flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (context.getResources().getString(R.string.navigator_drawer_event).equals(title))
        {
            openWebView("/web/event/eventList.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_survey).equals(title))
        {
            openWebView("/web/survey/surveyMain.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_band_2).equals(title))
        {
            Intent intent = new Intent(context, SettingBandTwoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (context.getResources().getString(R.string.navigator_drawer_ver).equals(title))
        {
            Intent intent = new Intent(context, UseInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (context.getResources().getString(R.string.navigator_drawer_ccm).equals(title))
        {
            openWebView("/web/ctms/coaching_list.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_report).equals(title))
        {
            openWebView("/web/mobilereport/report_list.view");
        } else if (context.getResources().getString(R.string.navigator_drawer_diary).equals(title))
        {
            Intent intent = new Intent(context, DiaryActivity.class);
            intent.putExtra("diaryPosition", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Passes the relative path to WebViewActivity in the webUrl extra.
     */
    private void openWebView(String webUrl)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Holds a tile's display text and drawable. An iconRes of 0 marks a blank filler tile.
     */
    public class NavigationItem
    {
        private String title;
        private int iconRes;

        public NavigationItem(String title, int iconRes)
        {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * Renders tiles from the fragment's shared list and reuses row views through a holder stored
     * as each view's tag.
     */
    public class NavigationGridListAdapter extends BaseAdapter
    {
        private final List<NavigationItem> items;
        private final Context context;

        public NavigationGridListAdapter(Context context, List<NavigationItem> items)
        {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public NavigationItem getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The ids are just positions, so they do not stay stable across a rebuild.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            NavigationItem item = items.get(position);
            NavigationItemHolder holder;
            // Only a new view is inflated and searched for its children. A recycled view brings
            // its holder in the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_grid_navigation_drawer, parent, false);
                holder = new NavigationItemHolder();

                holder.container = (LinearLayout) convertView.findViewById(R.id.drawer_item_container);
                holder.iconView = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.drawer_item_title);

                convertView.setTag(holder);
            } else
            {
                holder = (NavigationItemHolder) convertView.getTag();
            }

            // Both branches set every field because a recycled view may still show another tile's
            // icon and text. Blank tiles are disabled and emptied.
            if (item.iconRes != 0)
            {
                holder.container.setEnabled(true);
                holder.iconView.setBackground(ContextCompat.getDrawable(context, item.iconRes));
                holder.titleView.setText(item.title);
            } else
            {
                holder.container.setEnabled(false);
                holder.iconView.setBackground(null);
                holder.titleView.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches the three child views of a tile so that getView avoids findViewById on recycled
     * views.
     */
    public class NavigationItemHolder
    {
        private LinearLayout container;
        private ImageView iconView;
        private TextView titleView;
    }

    /**
     * Finds the drawer view in the host activity, so this must be called after the activity's
     * layout is set and while the fragment is attached.
     */
    public void setDrawer(@IdRes int drawerId, DrawerLayout drawerLayout)
    {
        this.drawerView = getActivity().findViewById(drawerId);
        this.drawerLayout = drawerLayout;
    }

    /**
     * Refreshes first so the drawer slides in already showing current data.
     */
    public void openDrawer()
    {
        refreshProfile();
        drawerLayout.openDrawer(drawerView);
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(drawerView);
    }

    public boolean isDrawerOpen()
    {
        return drawerLayout.isDrawerOpen(drawerView);
    }
}
