/*
 * Checks that restart() on two Wi-Fi position post-processors drops their history, so that output
 * after a restart matches a processor that has seen only the new input. twoPositions builds a
 * fresh pair of positions 100 units apart on the x axis. Each has result 0.9 and a reference point
 * at its own coordinates.
 */
package com.calterix.android.locator.wifi.position_post_processor;

import static org.junit.Assert.assertEquals;

import com.calterix.android.locator.wifi.Wifi_Position;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;
import com.calterix.android.locator.wifi.Wifi_RefPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A restarted accuracy calculation or reference-point exclusion starts its history anew. */
public class Wifi_PostProcessorRestartTest {

    private static ArrayList<Wifi_Position> twoPositions() {
        ArrayList<Wifi_Position> positions = new ArrayList<>();
        for (float x : new float[]{5000, 5100}) {
            Wifi_Position position = new Wifi_Position();
            position.setX(x);
            position.setY(5000);
            position.setResult(0.9);
            position.setRefPoint(new Wifi_RefPoint(x, 5000, 0, 0, new UUID(0, 0)));
            positions.add(position);
        }
        return positions;
    }

    @Test
    public void theAccuracyAfterARestartIsTheNewScansOwn() {
        Wifi_PositionPostProcessorFunctionCalcAccurancy accuracy = new Wifi_PositionPostProcessorFunctionCalcAccurancy();
        List<Wifi_Position> first = accuracy.apply(twoPositions());
        // Twelve further calls build a history; after restart the very first result is expected
        // again, within 1e-6.
        for (int i = 0; i < 12; i++)
            accuracy.apply(twoPositions());
        accuracy.restart();
        assertEquals(first.get(0).getCurrentAccuracy(), accuracy.apply(twoPositions()).get(0).getCurrentAccuracy(), 1e-6);
    }

    @Test
    public void theExclusionAfterARestartWeighsOnlyTheNewScans() {
        // The provider singleton is given two empty positions before the processor is built.
        Wifi_PositionProvider.getInstance().setWifiPosition(new Wifi_Position());
        Wifi_PositionProvider.getInstance().setWifiPosition(new Wifi_Position());
        Wifi_FunctionExcludedRefPointsPostProcessor excluded = new Wifi_FunctionExcludedRefPointsPostProcessor();
        for (int i = 0; i < 7; i++)
            excluded.apply(twoPositions());
        excluded.restart();
        // After restart both positions remain, none excluded on the strength of the seven earlier
        // calls.
        assertEquals(2, excluded.apply(twoPositions()).size());
    }
}
