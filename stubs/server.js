// Local stand-in for the app's servers, for tests only (start it with stubs/run). It replaces:
//  - http://api.race-results.example/rest.cfm (race-results REST API) and its /img/ images: port 80
//  - https://api.instagram.com/v1/media/{id} (Instagram media API): port 443
//  - https://api.parse.com/1/ (hosted Parse): the real parse-server on PostgreSQL, port 443
// Both ports route by path: /rest.cfm, /img/*, /v1/media/*, /1/* (http://127.0.0.1/1 is Parse's
// internal serverURL). Data comes from stubs/data/*.json and stubs/img/*.png.
// stubs/run prepares the database, certificate (.run/cert.pem, .run/key.pem) and trust store.
// After seeding Parse it writes .run/ready.
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // parse-server logs to stdout (.run/server.log) only, no ./logs dir
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const DIR = __dirname;
const RUN = path.join(DIR, '.run');
const IMG_URL = 'http://api.race-results.example/img/';
const APP_ID = 'YOUR_PARSE_APPLICATION_ID';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'stub-master-key';
const DB_URI = process.env.PARSE_DB_URI || 'postgres://parse_stub:parse_stub@127.0.0.1:5432/parse_stub';
const INTERNAL = 'http://127.0.0.1/1';
const appOpens = []; // what the Parse SDK reported to POST /1/events/AppOpened; GET /stub/app-opens lists it

// Reads stubs/data/<name>.json, dropping its "//" note.
function data(name) {
  const { '//': note, ...rest } = JSON.parse(fs.readFileSync(path.join(DIR, 'data', name + '.json'), 'utf8'));
  return rest;
}

function send(res, status, body, type = 'application/json; charset=utf-8') {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(buf);
}

// GET /rest.cfm?apiKey=YOUR_API_KEY&event_id=6[&tablename=sponsors|Entrants&search=S|Splits&bib=N]
function race(q, res) {
  if (q.get('apiKey') !== 'YOUR_API_KEY') return send(res, 401, { ERROR: 'invalid apiKey' });
  if (q.get('event_id') !== '6') return send(res, 404, { ERROR: 'unknown event_id' });
  const table = (q.get('tablename') || '').toLowerCase();
  const filter = (t, keep) => ({ TABLE: { COLUMNS: t.COLUMNS, DATA: t.DATA.filter(keep) } });
  if (table === '') return send(res, 200, data('race'));
  if (table === 'sponsors') return send(res, 200, { TABLE: data('sponsors') });
  if (table === 'entrants') {
    const s = (q.get('search') || '').toLowerCase();
    return send(res, 200, filter(data('entrants').Entrants,
      r => [r[0], r[1], r[3]].some(v => String(v).toLowerCase().includes(s))));
  }
  if (table === 'splits') {
    const bib = q.get('bib') || '';
    return send(res, 200, filter(data('entrants').Splits, r => String(r[0]) === bib));
  }
  send(res, 400, { ERROR: 'unknown tablename' });
}

// GET /img/<name>.png
function image(name, res) {
  const file = path.join(DIR, 'img', path.basename(name));
  if (!file.endsWith('.png') || !fs.existsSync(file)) return send(res, 404, { error: 'no such image' });
  send(res, 200, fs.readFileSync(file), 'image/png');
}

// GET /v1/media/{id}?client_id=...
function instagram(id, q, res) {
  const m = data('instagram')[id];
  if (!m || !q.get('client_id')) {
    return send(res, 400, { meta: { error_type: 'APINotFoundError', code: 400, error_message: 'invalid media id' } });
  }
  send(res, 200, {
    meta: { code: 200 },
    data: {
      id, type: 'image',
      images: { standard_resolution: { url: IMG_URL + m.image, width: m.width, height: m.height } },
      user: { username: m.username, profile_picture: IMG_URL + m.picture },
    },
  });
}

function handler(parseApp) {
  return (req, res) => {
    const u = new URL(req.url, 'http://localhost');
    const p = u.pathname;
    if (p === '/1' || p.startsWith('/1/')) {
      req.originalUrl = req.url;
      req.url = req.url.slice(2) || '/';
      return parseApp(req, res);
    }
    if (req.method !== 'GET' && req.method !== 'HEAD') return send(res, 405, { error: 'method not allowed' });
    if (p === '/rest.cfm') return race(u.searchParams, res);
    if (p === '/stub/app-opens') return send(res, 200, appOpens);
    if (p.startsWith('/img/')) return image(p.slice(5), res);
    if (p.startsWith('/v1/media/')) return instagram(decodeURIComponent(p.slice(10)), u.searchParams, res);
    send(res, 404, { error: 'not found' });
  };
}

// Parse REST call with the master key, through the internal URL.
async function parse(method, route, body, type = 'application/json') {
  const r = await fetch(INTERNAL + route, {
    method,
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': type },
    body: Buffer.isBuffer(body) ? body : JSON.stringify(body),
  });
  const json = await r.json();
  if (!r.ok) throw new Error(`${method} ${route}: ${r.status} ${JSON.stringify(json)}`);
  return json;
}

// Seeds header, photo and eventfeed from data/eventfeed.json. Feed_time = now - HOURS_AGO hours.
async function seed() {
  const feed = data('eventfeed');
  const files = {};
  const upload = async name => {
    if (!files[name]) {
      const r = await parse('POST', '/files/' + name, fs.readFileSync(path.join(DIR, 'img', name)), 'image/png');
      files[name] = { __type: 'File', name: r.name };
    }
    return files[name];
  };
  const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });
  const headers = {};
  for (const [key, [title, icon]] of Object.entries(feed.headers)) {
    headers[key] = (await parse('POST', '/classes/header', { title, icon: await upload(icon) })).objectId;
  }
  const photos = {};
  const now = Date.now();
  for (const [hours, TYPE, header, photo, content] of feed.rows) {
    const row = { content, TYPE, Feed_time: { __type: 'Date', iso: new Date(now - hours * 3600e3).toISOString() } };
    if (header) row.header = pointer('header', headers[header]);
    if (photo) {
      photos[photo] = photos[photo] || (await parse('POST', '/classes/photo', { image: await upload(photo) })).objectId;
      row.photo = pointer('photo', photos[photo]);
    }
    await parse('POST', '/classes/eventfeed', row);
  }
  return feed.rows.length;
}

async function main() {
  const t0 = Date.now();
  fs.mkdirSync(RUN, { recursive: true });
  process.chdir(RUN); // the files adapter stores uploads under ./files
  fs.rmSync(path.join(RUN, 'files'), { recursive: true, force: true });
  fs.rmSync(path.join(RUN, 'ready'), { force: true });
  const api = new ParseServer({
    appId: APP_ID,
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: MASTER_KEY,
    databaseURI: DB_URI,
    serverURL: INTERNAL,
    publicServerURL: 'https://api.parse.com/1',
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: false, // _Installation is a system class; events create no class
    fileUpload: { allowedFileUrlDomains: [] },
    enableProductPurchaseLegacyApi: false,
    logLevel: 'warn',
    analyticsAdapter: {
      appOpened: async parameters => appOpens.push(parameters) && {},
      trackEvent: async () => ({}),
    },
  });
  await api.start();
  const handle = handler(api.app);
  const listen = (server, port) => new Promise((resolve, reject) => {
    server.once('error', reject);
    server.listen(port, '127.0.0.1', resolve);
  });
  await listen(http.createServer(handle), 80);
  const tls = { cert: fs.readFileSync(path.join(RUN, 'cert.pem')), key: fs.readFileSync(path.join(RUN, 'key.pem')) };
  await listen(https.createServer(tls, handle), 443);
  const n = await seed();
  fs.writeFileSync(path.join(RUN, 'ready'), String(process.pid));
  console.log(`stubs ready in ${Date.now() - t0} ms: http :80, https :443, ${n} eventfeed rows`);
}

process.on('SIGTERM', () => process.exit(0));
process.on('SIGINT', () => process.exit(0));
main().catch(e => {
  console.error('stub server failed:', e);
  process.exit(1);
});
