// The host's part: runs one entry (a scheduled task or an event plug-in) on rows loaded from a JSON file,
// then prints the rows it changed and the operations it ran.
package example;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        // Both the entry class and the data file are required, so fewer than two arguments stop
        // the run with exit code 2; any later arguments are business keys for an event plug-in.
        if (args.length < 2) {
            System.err.println("usage: Start <entry class> <data.json> [business keys...]");
            System.exit(2);
        }
        // The rows are stored before the first snapshot, so only changes made by the entry itself
        // are reported.
        DataLoader.loadFile(Paths.get(args[1]));
        Map<String, String> before = HRBaseServiceHelper.snapshot();
        // The entry class needs a no-argument constructor; any reflection failure propagates out
        // of main.
        Object entry = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (entry instanceof AbstractTask) {
            ((AbstractTask) entry).execute(RequestContext.get(), new HashMap<>());
        } else if (entry instanceof IEventServicePlugin) {
            // With exactly two arguments, subList(2, 2) is empty, so the plug-in gets an event
            // with no keys.
            List<String> keys = Arrays.asList(args).subList(2, args.length);
            ((IEventServicePlugin) entry).handleEvent(new EntityEvent(keys));
        } else {
            throw new IllegalArgumentException(args[0] + " is neither a task nor an event plug-in");
        }
        Map<String, String> after = HRBaseServiceHelper.snapshot();
        after.forEach((key, row) -> {
            // A row under a new key has no earlier value, so before.get returns null and the row
            // prints as changed.
            if (!row.equals(before.get(key))) {
                System.out.println("changed " + row);
            }
        });
        // Keys present before the run but missing afterwards are reported as deleted.
        before.keySet().stream().filter(k -> !after.containsKey(k)).forEach(k -> System.out.println("deleted " + k));
        OperationServiceImpl.getOperationLog().forEach(System.out::println);
    }
}
