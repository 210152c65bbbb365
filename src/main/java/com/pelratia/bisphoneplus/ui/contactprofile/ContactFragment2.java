package com.pelratia.bisphoneplus.ui.contactprofile;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * this class manage flow of contact profile fragments:<br>
 * it shows {@link ContactFragment} or, when opened from a chat or after a contact is forwarded
 * through {@link ContactFragment.ForwardListener}, {@link ContactProfileFragment}
 */
public final class ContactFragment2 extends BaseDialogFragment implements ContactFragment.ForwardListener{

    /**
     * Keys for this fragment's own arguments. onContactForwarded passes the literal
     * "intentFromChat" instead of this field, so the two must stay equal.
     */
    public static String intentFromChatKey = "intentFromChat";
    public static String intentContactEntityKey = "intentContactEntity";
    private ContactFragment contactInfoFragment;
    private boolean fromChat = false;
    private int mode = ContactMode.modeDefault;
    FragmentManager fragmentManager;
    ContactEntity contactEntity;
    public Toolbar toolbar;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link ContactFragment2}.
     */
    public static ContactFragment2 newInstance(boolean fromChat , ContactEntity contactEntity) {
        // Both values travel in the argument bundle, and the create step reads them back from
        // there rather than from fields.
        Bundle args = new Bundle();
        args.putBoolean(intentFromChatKey, fromChat);
        args.putParcelable(intentContactEntityKey, contactEntity);
        ContactFragment2 fragment = new ContactFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        Bundle args = getArguments();
        // Without arguments, fromChat stays false and contactEntity stays null, so the chat branch
        // in the view step is never taken.
        if (args != null) {
            fromChat = args.getBoolean(intentFromChatKey, false);
            contactEntity = (ContactEntity) args.getParcelable(intentContactEntityKey);
        }
        // phones get a frameless full screen style, tablets a titled dialog
        if (!AppUtils.isTablet()) {
            setStyle(2, R.style.AppTheme_NoActionBar);
        } else {
            setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
        }
        // The EventBus calls here and in v() both take this instance; keep them paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_contact, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        // On phones above API 19 the toolbar is made taller by the status bar height and padded by
        // the same amount, so its content sits below the status bar. For example, a 24 px status
        // bar and a 56 px toolbar give an 80 px toolbar with 24 px of top padding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (toolbar != null && !AppUtils.isTablet())
            {
                toolbar.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(getActivity()) + (int) Main.appContext.getResources().getDimension(R.dimen.toolbar_height)));
                toolbar.setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
        }

        if (!fromChat) {

            // A non-null saved state means the container's fragment was added before recreation
            // and is restored, so adding it again would place a second ContactFragment in the
            // container.
            if (savedInstanceState != null)
                return;

            contactInfoFragment = ContactFragment.newInstance(false, true);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.container, contactInfoFragment);
            ft.commit();
        } else {
            // The chat branch opens the profile only on the first view creation, since a restored
            // profile fragment is already in place, and needs a non-null contactEntity. It copies
            // the entity into forward data so it opens the profile the same way a forward does.
            mode = ContactMode.modeFromChat;
            if (savedInstanceState != null)
                return;
            ContactForwardData contactModel = new ContactForwardData();
            contactModel.contactId = contactEntity.userId;
            contactModel.userId = contactEntity.userId;
            contactModel.name = contactEntity.name;
            contactModel.phoneId = contactEntity.phoneId;
            contactModel.avatarUrl = contactEntity.avatarUrl;
            contactModel.avatarVersion = contactEntity.localAvatarId;
            onContactForwarded(contactModel);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    /**
     * Each call places a new ContactProfileFragment in R.id.container. That fragment gets the
     * contact under "contactProfileModel" and the current fromChat flag under "intentFromChat".
     */
    @Override
    public void onContactForwarded(ContactForwardData contactModel) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ContactProfileFragment contactProfileFragment = new ContactProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("contactProfileModel", contactModel);
        args.putBoolean("intentFromChat", fromChat);
        contactProfileFragment.setArguments(args);

        fragmentTransaction.add(R.id.container, contactProfileFragment);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Outside chat mode, a non-empty child back stack makes back call popBackStack() and stop
        // there. From chat, popBackStack() also runs, but the dialog's default back handling
        // follows it.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(getChildFragmentManager().getBackStackEntryCount() > 0 && !fromChat)
                {
                    getChildFragmentManager().popBackStack();
                    return;
                }
                if(getChildFragmentManager().getBackStackEntryCount() > 0 )
                {
                    getChildFragmentManager().popBackStack();
                }
                super.onBackPressed();
            }
        };
    }



    @Override
    public void onMessageForwardOther(ContactEntity contactEntity, long userId) {

    }

    /**
     * Values for mode: 1 for the default flow, 2 when opened from a chat.
     */
    private static final class ContactMode{
        public static final int modeDefault = 1;
        public static final int modeFromChat = 2;

        protected ContactMode() {
        }
    }
}
