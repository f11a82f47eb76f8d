/*
 * Adapts a list of employee profiles to a ViewPager, with one page per profile. A profile with id
 * 0 gets a username and password form that calls LoginActivity.attemptLogin. Other profiles get a
 * remove button and open the pincode prompt when the page is tapped. The adapter holds the
 * caller's list directly, and addUserToList and removeUserFromList change it, the stored users and
 * the dot indicator together. The context must be a LoginActivity, because the stored-user click
 * handler casts to it without checking.
 */
package dk.velberel.commonmodules.logincomponent.components;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.randomcolor.RandomColor;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.api.LoginVolleySingleton;
import dk.velberel.commonmodules.logincomponent.api.image.RoundedNetworkImageView;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;
import dk.velberel.commonmodules.logincomponent.utils.LoginPrefUtils;
import dk.velberel.commonmodules.logincomponent.utils.ViewUtils;
import dk.velberel.commonmodules.logincomponent.utils.helpers.UtilsHelper;

import java.util.List;

public class EmployeePager extends PagerAdapter {

    /**
     * This is the caller's list, not a copy: add and remove change it in place, and getAllItems
     * returns it as is.
     */
    private final List<EmployeeProfile> employeeList;
    private LinearLayout dotHolder;
    private final Context context;
    private ImageView ivSigninArrow;
    private final int employeeCount;

    public EmployeePager(List<EmployeeProfile> employeeList, LinearLayout dotHolder, Context context) {
        this.employeeList = employeeList;
        this.employeeCount = this.employeeList.size();
        this.dotHolder = dotHolder;
        this.context = context;
    }

    @Override
    public int getCount() {
        return employeeList.size();
    }

    public EmployeeProfile getItemAtPosition(int position) {
        return employeeList.get(position);
    }

    public List<EmployeeProfile> getAllItems(){
        return employeeList;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page after
        // notifyDataSetChanged, so added or removed profiles appear and indices shift correctly.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        //Inflating and setting up the layout for the main holderview
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pagerContainer = inflater.inflate(R.layout.employee_pager_container_layout, null);
        TextView nameView = (TextView) pagerContainer.findViewById(R.id.pagerNameView);
        final ImageView removeButton = (ImageView) pagerContainer.findViewById(R.id.imageview_employee_pager_container_remove_user);

        final LinearLayout imageContainer = (LinearLayout) pagerContainer.findViewById(R.id.employee_meta_image_container);
        //Setup meta-profile image
        imageContainer.removeAllViews();
        final View imageLayout = inflater.inflate(R.layout.employee_pager_image_layout, null);

        //Set text values
        /*
        We differentiate the settings depending on whether it is a existing user or a new user
        (which does not have a userID), by checking the ID value
         */
        final EmployeeProfile finalEmployee = employeeList.get(position);
        // Id 0 marks a profile for a new login, and no remove button or pincode flow is set up for
        // it.
        if (finalEmployee.getId() == 0) {
            //This is a new user
            setupNewUserLogin(pagerContainer, imageContainer, removeButton);

        } else {
            //OLD USER
            // setup this, so we may remove stored users
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This removes the profile this page was built for, not the profile at the
                    // page's original position, which may have shifted since.
                    removeUserFromList(finalEmployee);
                }
            });
            // select this user (asks for the pincode)
            pagerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LoginActivity) context).useViewFlipperPincode(finalEmployee, context.getResources().getString(R.string.quicklogin_pin_controller_verify_pin_for_login));
                }
            });
        }
        //Setting up profile image from server/local
        RoundedNetworkImageView imageView = (RoundedNetworkImageView) imageLayout.findViewById(R.id.pagerImageView);

        // Setup profile image
        nameView.setText(finalEmployee.getName());
        // The choice depends on position, not id. Page 0 always gets the generic user icon, and
        // every other page gets initials on a colour.
        if (position != 0) {
            imageView.setInitials(finalEmployee.getInitials());
            int colourFomLocalStorage = finalEmployee.getDefaultProfileImageColour();

            // A stored colour of 0 counts as unset. The random colour is never saved, so such a
            // profile gets a new colour each time its page is rebuilt.
            imageView.setDefaultImageColour((colourFomLocalStorage == 0 ? new RandomColor().randomColor() : colourFomLocalStorage));
        } else {
            imageView.setDefaultImageResId(R.drawable.user_representaton_icon);
        }
        imageView.setImageUrl(finalEmployee.getProfileImageUrl(), LoginVolleySingleton.getInstance().getImageLoader());
        imageContainer.addView(imageLayout);
        //Set the holder view to the ViewPager
        viewPager.addView(pagerContainer, 0);

        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return pagerContainer;
    }

    /**
     * This removes the same view that instantiateItem added and returned.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so pages are rebuilt from employeeList after a restore.
        return null;
    }

    /**
     * The profile is removed from stored users by id and from the list by equals, and then the
     * dots are redrawn with the last page selected. For example, with 3 profiles, removing one
     * leaves size 2, and dot index 1 is selected.
     */
    public void removeUserFromList(EmployeeProfile userToRemove) {
        LoginPrefUtils.removeSingleStoredUser(userToRemove.getId());
        employeeList.remove(userToRemove);
        ViewUtils.changeDot(employeeList.size(), dotHolder, employeeList.size() - 1, true);
        notifyDataSetChanged();
    }

    /**
     * This returns the profile's page index. An id that is already in the list is neither stored
     * nor added again, and its existing index is returned. A new profile is saved, appended and
     * gets index size-1, so a list of 2 yields 2.
     */
    public int addUserToList(final EmployeeProfile userProfile) {
        int targetIndex = UtilsHelper.indexOfUserProfileInUserProfileList(employeeList, userProfile.getId());

        //If the user was not in the list, we add it, and reassign the targetIndex
        if(targetIndex == -1) {
            LoginPrefUtils.updateSingleUser(userProfile);
            employeeList.add(userProfile);
            //The added user profile is the last item in the list
            targetIndex = employeeList.size() - 1;
        }

        ViewUtils.changeDot(employeeList.size(), dotHolder, targetIndex, true);
        notifyDataSetChanged();
        return targetIndex;
    }

    private void setupNewUserLogin(final View mainContainer, LinearLayout imageContainer, ImageView removeButton) {
        //Set up visibility and properties
        removeButton.setVisibility(View.GONE);

        // The image container's layout params must be RelativeLayout params. Its height becomes
        // wrap-content so the form below can fit.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        imageContainer.setLayoutParams(params);

        // set visibility and setup the NEW user container
        mainContainer.findViewById(R.id.edittext_login_component_username).setVisibility(View.VISIBLE);
        mainContainer.findViewById(R.id.password_and_submitbutton_container).setVisibility(View.VISIBLE);
        // ivSigninArrow is set only here, so setSubmitArrowEnabledStatus should be called only
        // after a new-user page has been built. If the pager rebuilds that page, the field points
        // to the latest arrow.
        ivSigninArrow = (ImageView) mainContainer.findViewById(R.id.imageview_login_component_arrow_signin);
        ivSigninArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the context is a LoginActivity. Without an internet
                // connection, a toast is shown and no login is attempted.
                if (context instanceof LoginActivity) {
                    // Check Online status
                    if (((LoginActivity) context).isInternetStatusOn()) {
                        String username = getUsername(mainContainer);
                        String password = getPassword(mainContainer);
                        if (hasValidInputs(username, password)) {
                            // The arrow is disabled before the attempt so repeated taps cannot
                            // submit twice. Re-enabling it is left to the caller through
                            // setSubmitArrowEnabledStatus.
                            setSubmitArrowEnabledStatus(false);
                            ((LoginActivity) context).attemptLogin(username, password, false);
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.quicklogin_alert_no_internet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public void setSubmitArrowEnabledStatus(Boolean isEnabled) {
        ivSigninArrow.setEnabled(isEnabled);
    }

    private String getUsername(View view) {
        EditText editTextUsername = (EditText) view.findViewById(R.id.edittext_login_component_username);
        // The username is trimmed, so a name of only spaces counts as empty.
        return editTextUsername.getText().toString().trim();
    }

    private String getPassword(View view) {
        EditText editTextPassword = (EditText) view.findViewById(R.id.edittext_login_component_password);
        String password = editTextPassword.getText().toString().trim();
        // The password field is cleared on every read, even when validation then fails, so the
        // user must type it again.
        editTextPassword.getText().clear();
        return password;
    }

    private boolean hasValidInputs(String username, String password) {
        // Both values must be non-empty after trimming, or the login attempt is skipped silently.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

}
