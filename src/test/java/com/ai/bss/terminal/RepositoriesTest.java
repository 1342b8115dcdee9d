/*
 * Integration tests for the terminal, relation and group repositories, run in a full Spring
 * context against its database. Every test starts from the fixture built in setUp: terminals a, b
 * and c, relations a-b, a-c and b-c, and three groups. Each test runs repository queries against
 * that data and asserts on the results. Deletes that need a transaction are run through
 * TransactionTemplate. Cache behaviour is checked by changing rows with JdbcTemplate, which
 * bypasses the repository.
 */
package com.ai.bss.terminal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.bss.terminal.model.Group;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.GroupRepository;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class RepositoriesTest {

    @Autowired
    TerminalRepository terminals;
    @Autowired
    TerminalRelationRepository relations;
    @Autowired
    GroupRepository groups;
    @Autowired
    TransactionTemplate tx;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    CacheManager caches;

    Terminal a, c;
    TerminalRelation ab, ac, bc;
    Group alpha;

    @BeforeEach
    void setUp() {
        // Clears every table so each test sees only the fixture; relations are removed before the
        // terminals they name.
        relations.deleteAll();
        terminals.deleteAll();
        groups.deleteAll();
        a = terminal("a", 1L, 0L, "2024-03-15");
        terminal("b", 1L, 1L, "2024-05-01");
        c = terminal("c", 2L, 0L, "2025-03-01");
        ab = relation("a", "b");
        ac = relation("a", "c");
        bc = relation("b", "c");
        alpha = group(1L, "alpha");
        group(1L, "beta");
        group(2L, "alpine");
    }

    // Terminals of one spec share name, SN and IMEI; b alone has dataStatus 0.
    Terminal terminal(String id, Long spec, Long state, String date) {
        Terminal t = new Terminal();
        t.setResourceId(id);
        t.setResourceName("n" + spec);
        t.setResourceSecret("s");
        t.setDataStatus(id.equals("b") ? "0" : "1");
        t.setTerminalSN("sn" + spec);
        t.setImei("i" + spec);
        t.setSpecId(spec);
        t.setResourceState(state);
        // Timestamp.valueOf needs a full date and time, so a fixed time of day is appended to the
        // given date.
        t.setCreateDate(Timestamp.valueOf(date + " 08:00:00"));
        return terminals.save(t);
    }

    TerminalRelation relation(String resourceId, String relResourceId) {
        TerminalRelation r = new TerminalRelation();
        r.setResourceId(resourceId);
        r.setRelResourceId(relResourceId);
        return relations.save(r);
    }

    Group group(Long upGroupId, String name) {
        Group g = new Group();
        g.setUpGroupId(upGroupId);
        g.setGroupName(name);
        return groups.save(g);
    }

    /**
     * Sorted, so containsExactly checks which rows came back, whatever order the query returns
     * them in.
     */
    static List<String> ids(List<Terminal> list) {
        return list.stream().map(Terminal::getResourceId).sorted().toList();
    }

    @Test
    void childGroups() {
        // alpha and beta have upGroupId 1, while alpine has 2.
        assertThat(groups.findByUpGroupId(1L)).extracting("groupName").containsOnly("alpha", "beta");
    }

    @Test
    void groupNameSearchTakesCallersWildcards() {
        // The pattern goes into LIKE as given: "al%" matches alpha and alpine, while bare "al"
        // matches no name, so the repository adds no wildcards of its own.
        assertThat(groups.findByGroupNameLike("al%")).extracting("groupName").containsOnly("alpha", "alpine");
        assertThat(groups.findByGroupNameLike("al")).isEmpty();
        // Both filters together leave only alpha, because beta fails the name and alpine fails the
        // parent id.
        assertThat(groups.findByUpGroupIdAndAndGroupNameLike(1L, "al%")).containsExactly(alpha);
    }

    @Test
    void groupFindDeleteAndSpecification() {
        // The lambda is a JPA Specification building groupName = 'alpha' through the Criteria API.
        assertThat(groups.findAll((r, q, cb) -> cb.equal(r.get("groupName"), "alpha"))).containsExactly(alpha);
        groups.delete(alpha);
        assertThat(groups.findById(alpha.getGroupId())).isEmpty();
    }

    @Test
    void relationLookUpsAndCount() {
        assertThat(relations.findByResourceId("a")).containsOnly(ab, ac);
        assertThat(relations.findByRelResourceId("c")).containsOnly(ac, bc);
        // No row has id -1, and this single-result finder returns null rather than throwing.
        assertThat(relations.findByTerminalRelId(-1L)).isNull();
        assertThat(relations.findTerminalRelationByTerminalRelIdIn(new Long[] {ab.getTerminalRelId()})).containsExactly(ab);
        assertThat(relations.countByResourceId("a")).isEqualTo(2);
    }

    @Test
    void deleteOwnedRelationsOnlyInATransaction() {
        // A derived delete outside a transaction is refused, and the count of 3 shows that no row
        // was removed.
        assertThrows(InvalidDataAccessApiUsageException.class, () -> relations.deleteByResourceId("a"));
        assertThat(relations.count()).isEqualTo(3);
        // Inside a transaction the same call removes ab and ac, leaving bc.
        tx.executeWithoutResult(s -> relations.deleteByResourceId("a"));
        assertThat(relations.findAll()).containsExactly(bc);
        tx.executeWithoutResult(s -> relations.deleteByResourceIdIn(List.of("b")));
        assertThat(relations.count()).isZero();
    }

    @Test
    void relationDeleteBatchByRelResourceId() {
        // deleteBatch runs without a transaction and matches on relResourceId: "c" removes ac and
        // bc.
        relations.deleteBatch(List.of("c"));
        assertThat(relations.findAll()).containsExactly(ab);
    }

    @Test
    void terminalLookUpsByKey() {
        assertThat(terminals.findByResourceIdAndResourceSecretAndDataStatus("a", "s", "1")).isEqualTo(a);
        // A wrong secret gives null instead of an exception.
        assertThat(terminals.findByResourceIdAndResourceSecretAndDataStatus("a", "x", "1")).isNull();
        assertThat(terminals.findByImei("i2")).isEqualTo(c);
        // Only the name column is returned; c has spec 2, so its name is "n2".
        assertThat(terminals.findResourceNameById("c")).isEqualTo("n2");
    }

    @Test
    void terminalListings() {
        // a and b share sn1, but b has dataStatus 0.
        assertThat(ids(terminals.findByTerminalSNAndDataStatus("sn1", "1"))).containsExactly("a");
        assertThat(ids(terminals.findBySpecIdAndResourceState(1L, 1L))).containsExactly("b");
    }

    @Test
    void duplicateChecks() {
        assertThat(ids(terminals.findBySpecIdAndTerminalSN(1L, "sn1"))).containsExactly("a", "b");
        // Excluding one resourceId leaves the other holder of the same spec and SN; IsNot on the
        // next line behaves the same way for IMEI.
        assertThat(ids(terminals.findBySpecIdAndTerminalSNAndResourceIdNot(1L, "sn1", "b"))).containsExactly("a");
        assertThat(ids(terminals.findByImeiAndResourceIdIsNot("i1", "a"))).containsExactly("b");
    }

    @Test
    void counts() {
        // Of the spec-1 terminals, only b was created after the cutoff.
        assertThat(terminals.countBySpecIdAndCreateDateAfter(1L, Timestamp.valueOf("2024-04-01 00:00:00"))).isEqualTo(1);
        // The SQL variant takes a year-month string, and that month matches only a.
        assertThat(terminals.countBySpecIdAndCreateDateViaSQL(1L, "2024-03")).isEqualTo(1);
        // a and c are in state 0.
        assertThat(terminals.countByResourceStateViaSQL(0L)).isEqualTo(2);
    }

    String cachedName() {
        // Goes through the cached finder, so a stale cache entry shows up as an old name.
        return terminals.findByResourceId("a").getResourceName();
    }

    void renameBehindCache(String name) {
        // Changes the row with plain JDBC, so no cache eviction happens.
        jdbc.update("update terminal set resource_name = ? where resource_id = 'a'", name);
    }

    @Test
    void cachedFindEvictedBySaveUpdateAndDelete() {
        cachedName();
        renameBehindCache("x");
        // The first read cached "n1", which hides the JDBC change to "x".
        assertThat(cachedName()).isEqualTo("n1");
        // save writes a's name back as n1 and evicts the cached entry, so the next read sees "y".
        terminals.save(a);
        renameBehindCache("y");
        assertThat(cachedName()).isEqualTo("y");
        // updateTerminal also evicts the entry, so "z" is read back.
        terminals.updateTerminal(a);
        renameBehindCache("z");
        assertThat(cachedName()).isEqualTo("z");
        Cache specs = caches.getCache("resourceSpec");
        // A resourceSpec entry is seeded so the test can check that a terminal delete clears that
        // cache too.
        specs.put(1L, "spec");
        terminals.delete(a);
        assertThat(terminals.findByResourceId("a")).isNull();
        assertThat(specs.get(1L)).isNull();
    }

    @Test
    void updateTerminalRewritesListedColumnsOnly() {
        a.setResourceName("m");
        a.setImei("new");
        assertThat(terminals.updateTerminal(a)).isEqualTo(1);
        // The name changed but imei stayed i1, so updateTerminal rewrites only some columns; it
        // returns the affected row count.
        assertThat(terminals.findById("a").get()).extracting("resourceName", "imei").containsExactly("m", "i1");
        a.setResourceId("none");
        assertThat(terminals.updateTerminal(a)).isZero();
    }

    @Test
    void terminalDeleteBatchSkipsOwnersOfRelations() {
        // a survives because it owns ab and ac; c is only a relation target, so it is deleted; b
        // was not listed.
        terminals.deleteBatch(List.of("a", "c"));
        assertThat(ids(terminals.findAll())).containsExactly("a", "b");
    }

    @Test
    void terminalFindDeleteAndSpecification() {
        assertThat(terminals.findAll((r, q, cb) -> cb.equal(r.get("specId"), 2L))).containsExactly(c);
        terminals.delete(c);
        assertThat(terminals.findById("c")).isEmpty();
    }

}
