/*
 * Checks ResponseBuilder. Rewards and offers are attached to the zones with matching ids even
 * though they are added before the zones. Empty lists come out as empty arrays, and a reward that
 * matches no zone is logged.
 */
package com.peltabex.mediation.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.data.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResponseBuilderTest {

    @Test
    public void rewardsAndOffersLandOnTheirZones() {
        AdZone one = new AdZone(1, "One", new int[]{3}, 0, true);
        AdZone two = new AdZone(2, "Two", new int[]{3}, 0, true);
        Reward reward = new Reward(2, "Watch?", "Got it");
        // iap becomes zone two's IAP offer and goods becomes zone one's virtual goods offer, as
        // the assertions show; each offer lands in one slot only.
        Offer iap = new Offer(2, 51);
        Offer goods = new Offer(1, 50);

        // Rewards and offers are added before any zone, so matching does not depend on add order.
        Response response = new ResponseBuilder().addReward(reward).addOffer(iap).addOffer(goods)
                .addAdZones(one).addAdZones(two).createResponse();

        assertEquals(2, response.adZones.length);
        assertSame(reward, two.rewardedObject);
        assertSame(iap, two.IAPOfferObject);
        assertNull(two.virtualGoodsOfferObject);
        assertSame(goods, one.virtualGoodsOfferObject);
        assertNull(one.IAPOfferObject);
        assertNull(one.rewardedObject);
    }

    @Test
    public void unmatchedRewardIsLoggedAndEmptyListsGiveEmptyArrays() {
        // Zone 9 has no match, so the reward is logged rather than thrown.
        Response response = new ResponseBuilder().addReward(new Reward(9, null, null)).createResponse();

        assertEquals(0, response.adZones.length);
        assertEquals(0, response.messages.length);
        assertEquals(0, response.adAdapterConfigs.length);
        assertEquals(0, response.adAdapterParameters.length);
        // ShadowLog captures android.util.Log output, which makes the message check possible.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Couldn't find zone to apply reward to: ")));
    }
}
