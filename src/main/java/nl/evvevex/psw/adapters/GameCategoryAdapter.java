/*
 * Lists game categories read through an OrmLite DAO and prepared query that are handed to the
 * parent adapter. Each row shows the category name and an image loaded from the category's URL. A
 * tap on a row passes that row's Category to the action listener's selectCategory. The parent
 * adapter calls newView and bindView; this class only builds and fills rows.
 */
package nl.evvevex.psw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.sql.SQLException;

import nl.obrorex.codex.adapters.adapterview.OrmliteAdapter;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.game.Category;

public class GameCategoryAdapter extends OrmliteAdapter<Category> {

    public interface ActionListener {

        void selectCategory(Category category);

    }

    private final ActionListener mActionListener;

    public GameCategoryAdapter(final Context context, final Dao<Category, Integer> dao, final PreparedQuery<Category> preparedQuery, ActionListener actionListener) throws SQLException {
        super(context, dao, preparedQuery);

        mActionListener = actionListener;
    }

    @Override
    protected View newView(final Context context, final Category category, final ViewGroup parent) {
        // Every row uses the same layout and is inflated without a parent; its content is filled
        // in later by bindView.
        return LayoutInflater.from(context).inflate(R.layout.list_item_game_category, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Category gameCategory) {
        final TextView name_view = (TextView) view.findViewById(R.id.name);
        final ImageView image_view = (ImageView) view.findViewById(R.id.smart_image);

        name_view.setText(gameCategory.name);

        // UrlImageViewHelper loads gameCategory.image in the background and sets it on the
        // ImageView when it arrives.
        UrlImageViewHelper.setUrlDrawable(image_view, gameCategory.image);

        // The click listener is set again on every bind, so a recycled row reports the category it
        // shows now, held through the final parameter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mActionListener.selectCategory(gameCategory);
            }
        });
    }

}
