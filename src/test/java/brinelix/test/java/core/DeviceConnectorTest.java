package brinelix.test.java.core;

import brinelix.main.java.core.DeviceConnector;

import org.junit.Assert;
import org.junit.Test;

public final class DeviceConnectorTest extends ApplicationBaseTest
{
    @Test
    public void testGetSupportedDevices()
    {
        Assert.assertFalse(DeviceConnector.getSupportedDevices().isEmpty());
    }
}
