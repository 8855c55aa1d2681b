/*
 * Stand-in for the Pocket Conn desktop agent server, a separate desktop program that can't be had
 * here. It listens on the address and port it is given at http://host:port/com.syverex.pocketconn/agent
 * and answers each Java-serialized PConnMsg that the app's Restlet client POSTs with one:
 * - a clear ("0") PConnInit gets the agent's RSA public key: PConnPublic, PConnKeyID, PConnKeySize;
 * - any other clear request (the app's PConnPing) is answered in clear by MessageHandler;
 * - an encrypted ("1") request under the current PConnKeyID is decrypted, answered by the
 *   project's own MessageHandler and sent back under the AES key the request carried, as
 *   PConnCrypto.decryptMessage reads it: "1" + {"PConnMsgID"} + base64 AES payload;
 * - an encrypted request under another PConnKeyID gets the current public key, in clear, so the
 *   app re-encrypts the request with it and sends it again.
 * AppConfig is set from the agent's own settings as a desktop agent's are: the File, Database
 * (on the SQL Server stand-in) and Operating System connectors on, with their script folders
 * "File Scripts", "DB Scripts" and "OS Scripts" in the folder given ("Files" beside them).
 * Start: AgentServer <address> <port> <folder>
 */
package com.syverex.pocketconn.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syverex.pocketconn.common.AppConfig;
import com.syverex.pocketconn.common.PConnMsg;
import com.syverex.pocketconn.free.script.MessageHandler;
import com.syverex.pocketconn.free.script.StringPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public final class AgentServer implements HttpHandler {

    public static final String PATH = "/com.syverex.pocketconn/agent";

    private final AgentCrypto crypto = new AgentCrypto();
    private final HttpServer server;

    public AgentServer(String address, int port, String folder) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        server.createContext(PATH, this);
        configure(folder, getPort());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the desktop agent's settings
    private static void configure(String folder, int port) {
        AppConfig.pagingEnabled = true;             // page long results
        AppConfig.cellsPerPage = 128;
        AppConfig.databaseEnabled = true;              // Database connector
        AppConfig.databaseEditable = true;                  // its Edit Script row
        AppConfig.odbcEnabled = false;              // no ODBC
        AppConfig.databaseType = "sql server";      // database type
        AppConfig.databaseServer = "localhost";       // database server
        AppConfig.databaseInstance = "SQLEXPRESS"; // instance
        AppConfig.databasePort = "1433";          // port
        AppConfig.databaseName = "PocketConn";
        AppConfig.odbcDsn = "";
        AppConfig.databaseUser = "sa";             // database user
        AppConfig.databasePassword = "";             // its password
        AppConfig.databaseScriptFolder = folder + "/DB Scripts";
        AppConfig.fileEnabled = true;                 // File connector
        AppConfig.fileEditable = true;                 // its Edit Script row
        AppConfig.fileScriptFolder = folder + "/File Scripts";
        AppConfig.osEnabled = true;               // Operating System connector
        AppConfig.osEditable = true;                // its Edit Script row
        AppConfig.osScriptFolder = folder + "/OS Scripts";
        AppConfig.extraOptions = "";
        String[] extensions = { "txt", "ini", "sql", "log", "bat", "csv" };
        System.arraycopy(extensions, 0, AppConfig.fileExtensions, 0, extensions.length);
        AppConfig.saved = true;
        AppConfig.cancelled = true;
        AppConfig.agentPort = port;            // shown beside the address by Ping and Get Info
        AppConfig.header1Style = 6;               // styles: Header1..3, Text1..2
        AppConfig.header2Style = 4;
        AppConfig.header3Style = 0;
        AppConfig.text1Style = 3;
        AppConfig.text2Style = 5;
        AppConfig.databaseCategory = "Database";
        AppConfig.fileCategory = "File";
        AppConfig.osCategory = "Operating System";
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody()) {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    return Class.forName(desc.getName(), false, PConnMsg.class.getClassLoader());
                }
            };
            PConnMsg reply = answer((PConnMsg) in.readObject());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(reply);
            out.close();
            body = bytes.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
        } catch (Exception e) {
            status = 500;
            body = ("Error: " + e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(body);
        stream.close();
    }

    PConnMsg answer(PConnMsg request) throws Exception {
        String text = request.getPConnMsg();
        PConnMsg reply = new PConnMsg();
        if (!request.isEncrypted()) {
            JSONObject message = new JSONObject(text.substring(1));
            if (message.has("PConnService") && "PConnInit".equals(message.getString("PConnService"))) {
                reply.setClearPConnMsg(publicKey(message.getString("PConnMsgID")).toString());
            } else {
                reply.setClearPConnMsg(new MessageHandler().handleMessage(message, new StringPair()).toString());
            }
            return reply;
        }
        // "1" + {"PConnMsgID","PConnSize","PConnKeyID"} + wrapped AES key (PConnSize characters) + payload
        int end = text.indexOf("}") + 1;
        JSONObject info = new JSONObject(text.substring(1, end));
        if (!info.has("PConnKeyID") || !crypto.keyId.equals(info.getString("PConnKeyID"))) {
            reply.setClearPConnMsg(publicKey(info.getString("PConnMsgID")).toString());
            return reply;
        }
        int size = info.getInt("PConnSize");
        byte[] key = crypto.unwrapKey(text.substring(end, end + size));
        JSONObject message = new JSONObject(crypto.decrypt(key, text.substring(end + size)));
        JSONObject response = new MessageHandler().handleMessage(message, new StringPair());
        JSONObject replyInfo = new JSONObject();
        replyInfo.put("PConnMsgID", info.getString("PConnMsgID"));
        reply.setPConnMsg(replyInfo.toString() + crypto.encrypt(key, response.toString()));
        return reply;
    }

    private JSONObject publicKey(String messageId) throws Exception {
        JSONObject keyPage = new JSONObject();
        keyPage.put("PConnMsgID", messageId);
        keyPage.put("PConnPublic", crypto.publicKey());
        keyPage.put("PConnKeyID", crypto.keyId);
        keyPage.put("PConnKeySize", crypto.keySize);
        return keyPage;
    }

    public static void main(String[] args) throws Exception {
        AgentServer agent = new AgentServer(args[0], Integer.parseInt(args[1]), args[2]);
        System.out.println("Pocket Conn agent stand-in at http://" + args[0] + ":" + agent.getPort() + PATH
                + ", scripts in " + args[2]);
    }
}
