package ua.com.galvofen.autoclient.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ua.com.galvofen.autoclient.app.account.Account;
import ua.com.galvofen.autoclient.app.client.Client;
import ua.com.galvofen.autoclient.app.dao.RepositoryManagerImpl;
import ua.com.galvofen.autoclient.app.operation.Operation;
import ua.com.galvofen.autoclient.app.operation.OperationsQuery;

class ExporterTest {

    @Test
    void operationsOfCurrentAccountsAreWrittenToTheAccountFile(@TempDir Path dir) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<Account> accounts = mapper.readValue("[{\"id\":7,\"type\":\"CURRENT\",\"currency\":\"UAH\",\"bank_code\":\"300001\","
                + "\"iban\":\"UA213000010000026007233566001\",\"number\":\"26007233566001\"},"
                + "{\"id\":8,\"type\":\"CORPORATE\",\"currency\":\"UAH\",\"bank_code\":\"300001\",\"number\":\"26001\"}]",
                new TypeReference<List<Account>>() { });
        Client client = mapper.readValue("{\"code\":\"12345678\",\"type\":1}", Client.class);
        List<Operation> operations = mapper.readValue("[{\"time\":\"01.02.2024 10:00\",\"code\":\"1\","
                + "\"corrName\":\"ТОВ \\\"Сигма\\\"; філія\",\"debit\":\"100.00\",\"details\":\"оплата\"}]",
                new TypeReference<List<Operation>>() { });
        List<String> requests = new ArrayList<>();
        RequestSender sender = (RequestSender) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RequestSender.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAccounts":
                            return accounts;
                        case "getClient":
                            return client;
                        case "getOperations2":
                            OperationsQuery query = (OperationsQuery) args[0];
                            requests.add(query.getCursor() + " " + query.getStartDate() + "-" + query.getEndDate() + " " + query.getPage());
                            return operations;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        RepositoryManagerImpl repositoryManager = new RepositoryManagerImpl();
        repositoryManager.setRequestSender(sender);
        Exporter exporter = new Exporter(repositoryManager, sender).setOutputDir(dir)
                .setBeginDateParam("01.02.2024").setEndDateParam("02.02.2024").setPageSize(2);

        List<Account> exported = exporter.getAccountsForExport();
        assertEquals(1, exported.size());
        Account account = exported.get(0);
        try (Writer writer = exporter.createOperationsOutputFile(account)) {
            exporter.writeOperationsHeader(writer);
            for (Iterator<Operation> it = exporter.startOperationsLoading(account); it.hasNext(); ) {
                exporter.writeOperation(it.next(), account, writer);
            }
        }

        assertEquals(List.of("7 01.02.2024-02.02.2024 0"), requests);
        List<String> lines = Files.readAllLines(dir.resolve("UA213000010000026007233566001UAH_opers.txt"), Charset.forName("cp1251"));
        assertEquals(2, lines.size());
        assertEquals("12345678;300001;UA213000010000026007233566001;UAH;01.02.2024 10:00;1;;;;;\"ТОВ \"\"Сигма\"\"; філія\";;;100.00;;оплата;;",
                lines.get(1));
    }
}
