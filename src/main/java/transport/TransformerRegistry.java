package transport;

import encoders.ObjectWriter;
import encoding.EncodingComponent;
import encoding.EncodingDefaults;

import model.ClientReport;
import model.DroppedEvents;
import model.GlobalReport;
import model.ReportWindow;
import model.SourceReport;
import model.StorageReport;

import java.util.HashMap;

/**
 * Maps each report class to its encoder; the table is built once, when the class loads.
 */
public abstract class TransformerRegistry {
    public static final EncodingComponent encoderRegistry;

    static {
        // Encoders keyed by the type they write; the second map holds no value encoders.
        HashMap map = new HashMap();
        HashMap hashMap = new HashMap();
        ObjectWriter fallbackEncoder = EncodingDefaults.fallbackEncoder;
        RegistryEncoder registryEncoder = RegistryEncoder.INSTANCE;
        // Each put is paired with a removal of the same class from the second map, so no class is
        // registered in both.
        map.put(TransformerRegistry.class, registryEncoder);
        hashMap.remove(TransformerRegistry.class);
        map.put(ClientReport.class, ClientReportEncoder.INSTANCE);
        hashMap.remove(ClientReport.class);
        map.put(ReportWindow.class, ReportWindowEncoder.INSTANCE);
        hashMap.remove(ReportWindow.class);
        map.put(SourceReport.class, SourceReportEncoder.INSTANCE);
        hashMap.remove(SourceReport.class);
        map.put(DroppedEvents.class, DroppedEventsEncoder.INSTANCE);
        hashMap.remove(DroppedEvents.class);
        map.put(GlobalReport.class, GlobalReportEncoder.INSTANCE);
        hashMap.remove(GlobalReport.class);
        map.put(StorageReport.class, StorageReportEncoder.INSTANCE);
        hashMap.remove(StorageReport.class);
        // Both maps are copied into new HashMaps, so the locals above are not shared with the
        // component.
        encoderRegistry = new EncodingComponent(new HashMap(map), new HashMap(hashMap), fallbackEncoder, 0);
    }
}
