package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.service.AddressRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressRun.AnsweringGeocoder.class)
public class AddressTest {
    @Test
    public void detailScreenShowsTheStreetAddress() {
        Address address = new Address(Locale.US);
        address.setSubThoroughfare("12");
        address.setThoroughfare("Elm Street");
        address.setLocality("Maple Hill");
        AddressRun.byLocation = Collections.singletonList(address);
        MapBuilding building = new MapBuilding(41.5519, -87.9035, "Dogwood Hall", "H7", false);
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, new Intent()
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.building_config_key), building)).setup().get();

        AddressRun.handle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("12 Elm Street, Maple Hill ", ((TextView) detail.findViewById(R.id.building_config_address)).getText().toString());
    }
}
